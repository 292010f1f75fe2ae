/*
 * Rebuilds a DriveContentsRequest from a parcel written by DriveContentsRequest.writeToParcel. It
 * reads one field header at a time while the parcel position is below parcelEnd, stores each
 * recognised field in a local by its id, and then builds the request from those locals.
 */
package drive.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.drive.DriveId;

public final class DriveContentsRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int parcelEnd = SafeParcelReader.x(parcel);
        // The locals start at null, 0 and false, so any field missing from the parcel reaches the
        // constructor with that default.
        ParcelFileDescriptor fileDescriptor = null;
        DriveId driveId = null;
        String label = null;
        int accessMode = 0;
        int openFlags = 0;
        boolean flag = false;
        while (parcel.dataPosition() < parcelEnd) {
            int header = SafeParcelReader.q(parcel);
            // The ids match the writer: 2 is the descriptor, 3 the access mode, 4 the open flags,
            // 5 the DriveId, 7 the flag and 8 the label. If an id appears twice, the later value
            // wins.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    fileDescriptor = (ParcelFileDescriptor) SafeParcelReader.d(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    accessMode = SafeParcelReader.s(parcel, header);
                    break;
                case 4:
                    openFlags = SafeParcelReader.s(parcel, header);
                    break;
                case 5:
                    driveId = (DriveId) SafeParcelReader.d(parcel, header, DriveId.CREATOR);
                    break;
                case 7:
                    flag = SafeParcelReader.l(parcel, header);
                    break;
                case 8:
                    label = SafeParcelReader.e(parcel, header);
                    break;
                // Any other id, for example 6, goes to SafeParcelReader.w instead of into a local.
                default:
                    SafeParcelReader.w(parcel, header);
                    break;
            }
        }
        SafeParcelReader.j(parcel, parcelEnd);
        return new DriveContentsRequest(fileDescriptor, accessMode, openFlags, driveId, flag, label);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DriveContentsRequest[size];
    }
}
