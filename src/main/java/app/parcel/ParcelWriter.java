/*
 * Writes typed fields into an Android Parcel, each tagged with a header int whose low 16 bits hold
 * the field id. Fixed-size values put their byte count (4 or 8) in the high 16 bits and follow
 * directly. Variable-size values put 0xffff there, followed by a length int that is back-patched
 * once the payload is written. A caller opens an object with beginObjectHeader, writes its fields,
 * and closes it with finishObjectHeader using the returned offset. Nullable writers either skip a
 * null field or write a size-0 header, depending on writeIfNull.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class ParcelWriter {
    /**
     * Opens an object frame under the fixed id 20293 and returns the payload start that
     * finishObjectHeader needs to fill in the total length.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return beginVariableHeader(parcel, 20293);
    }

    /**
     * headerOffset must be the value from the matching beginObjectHeader, and all field writes for
     * the object go between the two calls.
     */
    public static void finishObjectHeader(Parcel parcel, int headerOffset) {
        finishVariableHeader(parcel, headerOffset);
    }

    /**
     * Booleans are stored as a 4-byte int, 1 or 0.
     */
    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBooleanArray(Parcel parcel, int id, boolean[] values, boolean writeIfNull) {
        // With writeIfNull, a null value writes a header of size 0 and no payload; without it the
        // field is left out entirely.
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        // Parcel's own array encoding sits inside the length frame, so the patched length covers
        // everything that encoding writes.
        parcel.writeBooleanArray(values);
        finishVariableHeader(parcel, offset);
    }

    public static void writeBooleanObject(Parcel parcel, int id, Boolean value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        // Same 4-byte 1 or 0 form as writeBoolean, so the boxed and plain writes produce identical
        // bytes.
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        parcel.writeBundle(value);
        finishVariableHeader(parcel, offset);
    }

    public static void writeDoubleObject(Parcel parcel, int id, Double value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        // Doubles and longs carry size 8 in the header.
        writeHeader(parcel, id, 8);
        parcel.writeDouble(value);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        writeHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeFloatObject(Parcel parcel, int id, Float value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        writeHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        // The binder is written as a strong binder inside a variable-length frame.
        parcel.writeStrongBinder(value);
        finishVariableHeader(parcel, offset);
    }

    public static void writeIntValue(Parcel parcel, int id, int value) {
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] values, boolean writeIfNull) {
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        parcel.writeIntArray(values);
        finishVariableHeader(parcel, offset);
    }

    public static void writeLongValue(Parcel parcel, int id, long value) {
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeLongObject(Parcel parcel, int id, Long value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        // flags goes straight to the value's writeToParcel, and whatever it writes becomes this
        // field's payload.
        value.writeToParcel(parcel, flags);
        finishVariableHeader(parcel, offset);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        parcel.writeString(value);
        finishVariableHeader(parcel, offset);
    }

    public static void writeStringArray(Parcel parcel, int id, String[] values, boolean writeIfNull) {
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        parcel.writeStringArray(values);
        finishVariableHeader(parcel, offset);
    }

    public static void writeStringList(Parcel parcel, int id, List values, boolean writeIfNull) {
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        parcel.writeStringList(values);
        finishVariableHeader(parcel, offset);
    }

    public static void writeParcelableArray(Parcel parcel, int id, Parcelable[] values, int flags, boolean writeIfNull) {
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        // The frame holds the element count, then for each element either a 0 int for null or a
        // length-prefixed payload.
        int count = values.length;
        parcel.writeInt(count);
        for (int i = 0; i < count; ++i) {
            Parcelable value = values[i];
            if (value == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithLength(parcel, value, flags);
            }
        }
        finishVariableHeader(parcel, offset);
    }

    public static void writeParcelableList(Parcel parcel, int id, List values, boolean writeIfNull) {
        if (values == null) {
            if (writeIfNull) {
                writeHeader(parcel, id, 0);
            }
            return;
        }

        int offset = beginVariableHeader(parcel, id);
        int count = values.size();
        parcel.writeInt(count);
        for (int i = 0; i < count; ++i) {
            Parcelable value = (Parcelable) values.get(i);
            if (value == null) {
                parcel.writeInt(0);
            } else {
                // List elements always get flags 0, while writeParcelableArray passes the caller's
                // flags through.
                writeParcelableWithLength(parcel, value, 0);
            }
        }
        finishVariableHeader(parcel, offset);
    }

    private static int beginVariableHeader(Parcel parcel, int id) {
        // The 0xffff in the high 16 bits marks a variable-length field. The id must fit in 16
        // bits, or its upper bits are lost under the mask.
        parcel.writeInt(id | 0xffff0000);
        // Placeholder for the payload length, patched by finishVariableHeader.
        parcel.writeInt(0);
        // The returned position is just past the placeholder, where the payload begins.
        return parcel.dataPosition();
    }

    private static void finishVariableHeader(Parcel parcel, int startPos) {
        int endPos = parcel.dataPosition();
        // startPos - 4 is the placeholder. For a payload written from 8 to 32, the value 24 lands
        // at position 4, and the cursor then returns to 32 so later writes append.
        parcel.setDataPosition(startPos - 4);
        parcel.writeInt(endPos - startPos);
        parcel.setDataPosition(endPos);
    }

    private static void writeHeader(Parcel parcel, int id, int type) {
        // The shifted value is the payload size, so id must stay below 0x10000; id 3 with size 4
        // gives 0x00040003.
        int header = id | (type << 16);
        parcel.writeInt(header);
    }

    private static void writeParcelableWithLength(Parcel parcel, Parcelable value, int flags) {
        int lengthStart = parcel.dataPosition();
        // The 1 is only a placeholder, overwritten below with the value's real byte length before
        // the cursor is moved back to the end of the value.
        parcel.writeInt(1);
        int valueStart = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int valueEnd = parcel.dataPosition();
        parcel.setDataPosition(lengthStart);
        parcel.writeInt(valueEnd - valueStart);
        parcel.setDataPosition(valueEnd);
    }
}
