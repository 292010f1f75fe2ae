/*
 * Parcelable with no data: writeToParcel writes nothing, describeContents reports no special
 * contents, and CREATOR rebuilds a fresh instance.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelItem implements Parcelable {
    public static final Parcelable.Creator<ParcelItem> CREATOR;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    static {
        CREATOR = (Parcelable.Creator)(new ParcelCreator());
    }
}
