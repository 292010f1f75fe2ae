/*
 * Rebuilds ParcelItem from a parcel by reading nothing and returning a new empty item; newArray
 * returns a typed ParcelItem array of the requested size.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        var item = new ParcelItem();
        return item;
    }

    public final Object[] newArray(int size) {
        return new ParcelItem[size];
    }
}
