/*
 * Carries a request for Drive contents across process boundaries as a SafeParcel: a file
 * descriptor, an access mode, open flags, a DriveId, a flag and a label. writeToParcel tags each
 * field with a fixed id inside an object header, and DriveContentsRequestCreator reads the fields
 * back by those ids, so the two classes must change together.
 */
package drive.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.drive.DriveId;

public class DriveContentsRequest extends AbstractSafeParcelable {

    private final ParcelFileDescriptor fileDescriptor;
    final int accessMode;
    private final int openFlags;
    private final DriveId driveId;
    private final boolean flag;
    private final String label;

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<DriveContentsRequest> CREATOR = new DriveContentsRequestCreator();

    public DriveContentsRequest(
            ParcelFileDescriptor fileDescriptor,
            int accessMode,
            int openFlags,
            DriveId driveId,
            boolean flag,
            String label) {
        this.fileDescriptor = fileDescriptor;
        this.accessMode = accessMode;
        this.openFlags = openFlags;
        this.driveId = driveId;
        this.flag = flag;
        this.label = label;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The returned position lets finishObjectHeader go back and record the object's size once
        // all the fields are written.
        int headerPos = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeParcelable(dest, 2, this.fileDescriptor, flags, false);

        SafeParcelWriter.writeInt(dest, 3, this.accessMode);

        SafeParcelWriter.writeInt(dest, 4, this.openFlags);

        SafeParcelWriter.writeParcelable(dest, 5, this.driveId, flags, false);

        // The ids jump from 5 to 7, and the creator has no case for 6.
        SafeParcelWriter.writeBoolean(dest, 7, this.flag);

        SafeParcelWriter.writeString(dest, 8, this.label, false);

        SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }
}
