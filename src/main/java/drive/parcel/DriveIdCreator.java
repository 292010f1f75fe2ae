/*
 * Rebuilds a DriveId from a parcel by reading field headers until parcelEnd, collecting ids 2 to 5
 * in whatever order they appear, and passing them to the DriveId constructor.
 */
package drive.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.DriveId;

public final class DriveIdCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int parcelEnd = SafeParcelReader.x(parcel);
        String resourceId = null;
        long id = 0;
        long resourceType = 0;
        // Starts at -1 rather than 0, so a parcel without field 5 yields a DriveId built with -1
        // in that position.
        int byteBufferLen = -1;
        while (parcel.dataPosition() < parcelEnd) {
            int header = SafeParcelReader.q(parcel);
            // Id 2 is read as a string, ids 3 and 4 as longs, and id 5 as an int. Any other id is
            // passed to SafeParcelReader.w.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    resourceId = SafeParcelReader.e(parcel, header);
                    break;
                case 3:
                    id = SafeParcelReader.t(parcel, header);
                    break;
                case 4:
                    resourceType = SafeParcelReader.t(parcel, header);
                    break;
                case 5:
                    byteBufferLen = SafeParcelReader.s(parcel, header);
                    break;
                default:
                    SafeParcelReader.w(parcel, header);
                    break;
            }
        }
        SafeParcelReader.j(parcel, parcelEnd);
        return new DriveId(resourceId, id, resourceType, byteBufferLen);
    }

    @Override
    public final Object[] newArray(int i) {
        return new DriveId[i];
    }
}
