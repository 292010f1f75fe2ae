/*
 * Base class that wraps one SharedPreferences file in typed load, save and commit helpers and
 * reports failures through CrashlyticsLogger. The constructor opens the file once. If that throws,
 * pref stays null for the object's lifetime and the helpers degrade: loads return the default,
 * saves do nothing, commits log and return false, and clear and remove throw SharedPrefException.
 * Save methods use apply and report nothing, while commit methods write synchronously and return
 * the outcome.
 */
package sharedpref;

import app.util.DeviceInfo;

import com.talderix.firebase.CrashlyticsLogger;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderix.sharedpref.SharedPrefException;

import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class PrefStore {
    /**
     * Null only when opening the file threw. Every method copies it to a local and checks that
     * local before use.
     */
    private final SharedPreferences pref;

    public PrefStore(Context context, String fileName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        // Holds a System.nanoTime reading. The elapsed value is divided by 1,000,000 with integer
        // division, so 2,700,000 ns is logged as 2ms.
        long currentTimeMillis = System.nanoTime();
        SharedPreferences sharedPreferences;
        try {
            // Mode 0 is Context.MODE_PRIVATE. The application context is used no matter which
            // context was passed in.
            sharedPreferences = context.getApplicationContext().getSharedPreferences(fileName, 0);
        } catch (Exception e) {
            // The cause is kept as a suppressed exception so the log holds its stack trace.
            // Construction then carries on with pref null instead of failing.
            SharedPrefException e2 = new SharedPrefException("Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
            sharedPreferences = null;
        }
        pref = sharedPreferences;
        // Only logs a report and does not stop initialisation. The report includes the time spent
        // opening, the pref instance (which may be null) and the thread name.
        if (DeviceInfo.helper.isMainThread()) {
            CrashlyticsLogger.INSTANCE.logException(new IllegalThreadStateException("[SharedPref(" + fileName + ")] init should NOT be called on the main thread. android.content.SharedPreferences initiate:" + ((System.nanoTime() - currentTimeMillis) / 1000000) + "ms instance:" + pref + ' ' + DeviceInfo.helper.getThreadName()));
        }
    }

    /**
     * Writes synchronously and returns true only if the commit succeeded. A null value makes
     * putString remove the key.
     */
    public final boolean commitString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putString(key, value);
        }
        // Stays false when edit is null, so a missing pref and a failed write both reach the same
        // log entry, which includes the key and the value.
        boolean result = false;
        if (edit != null) {
            result = edit.commit();
        }
        if (!result) {
            CrashlyticsLogger.INSTANCE.logException(new SharedPrefException("save failed k:" + key + " v:" + value));
        }
        return result;
    }

    /**
     * Exceptions from getString, such as ClassCastException when the key holds another type, are
     * logged and defValue is returned.
     */
    public final String loadString(String key, String defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        String value = defValue;
        try {
            SharedPreferences sharedPreferences = pref;
            // Yields defValue when the preferences could not be opened, like the other loaders.
            value = sharedPreferences != null ? sharedPreferences.getString(key, defValue) : defValue;
        } catch (Exception e) {
            SharedPrefException e2 = new SharedPrefException("load failed k:" + key + " Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
        }
        return value;
    }

    /**
     * apply queues the write and returns at once, so no failure is reported. With pref null,
     * nothing happens.
     */
    public final void saveString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putString(key, value);
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Same flow as commitString, for int values. The log line shows the number, for example
     * "v:42".
     */
    public final boolean commitInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putInt(key, value);
        }
        boolean result = false;
        if (edit != null) {
            result = edit.commit();
        }
        if (!result) {
            CrashlyticsLogger.INSTANCE.logException(new SharedPrefException("save failed k:" + key + " v:" + value));
        }
        return result;
    }

    /**
     * For example, if "count" holds a String, getInt throws ClassCastException, which is logged,
     * and loadInt("count", 5) returns 5.
     */
    public final int loadInt(String key, int defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        int value = defValue;
        try {
            SharedPreferences sharedPreferences = pref;
            if (sharedPreferences != null) {
                value = sharedPreferences.getInt(key, defValue);
            }
        } catch (Exception e) {
            SharedPrefException e2 = new SharedPrefException("load failed k:" + key + " Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
        }
        return value;
    }

    /**
     * Fire-and-forget like saveString. A later loadInt can already see the new value before it
     * reaches disk.
     */
    public final void saveInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putInt(key, value);
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Same flow as commitInt, using putLong. Returns false without writing when pref is null.
     */
    public final boolean commitLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putLong(key, value);
        }
        boolean result = false;
        if (edit != null) {
            result = edit.commit();
        }
        if (!result) {
            CrashlyticsLogger.INSTANCE.logException(new SharedPrefException("save failed k:" + key + " v:" + value));
        }
        return result;
    }

    /**
     * Returns defValue when the key is absent, when pref is null and when getLong throws, so
     * callers cannot tell these cases apart.
     */
    public final long loadLong(String key, long defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        long value = defValue;
        try {
            SharedPreferences sharedPreferences = pref;
            if (sharedPreferences != null) {
                value = sharedPreferences.getLong(key, defValue);
            }
        } catch (Exception e) {
            SharedPrefException e2 = new SharedPrefException("load failed k:" + key + " Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
        }
        return value;
    }

    /**
     * Like the other save methods, gives no result; commitLong is the variant that reports whether
     * the write landed.
     */
    public final void saveLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putLong(key, value);
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Float values appear in the log in Java's string form, so 1.5f is logged as "v:1.5".
     */
    public final boolean commitFloat(String key, float value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putFloat(key, value);
        }
        boolean result = false;
        if (edit != null) {
            result = edit.commit();
        }
        if (!result) {
            CrashlyticsLogger.INSTANCE.logException(new SharedPrefException("save failed k:" + key + " v:" + value));
        }
        return result;
    }

    /**
     * A stored int is not converted to a float: getFloat throws ClassCastException, which is
     * logged, and defValue is returned.
     */
    public final float loadFloat(String key, float defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        float value = defValue;
        try {
            SharedPreferences sharedPreferences = pref;
            if (sharedPreferences != null) {
                value = sharedPreferences.getFloat(key, defValue);
            }
        } catch (Exception e) {
            SharedPrefException e2 = new SharedPrefException("load failed k:" + key + " Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
        }
        return value;
    }

    public final void saveFloat(String key, float value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putFloat(key, value);
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Same flow as the other commit methods. A failure logs "v:true" or "v:false".
     */
    public final boolean commitBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putBoolean(key, value);
        }
        boolean result = false;
        if (edit != null) {
            result = edit.commit();
        }
        if (!result) {
            CrashlyticsLogger.INSTANCE.logException(new SharedPrefException("save failed k:" + key + " v:" + value));
        }
        return result;
    }

    /**
     * Like the other loaders, never throws for a stored value of the wrong type; it logs and
     * returns defValue instead.
     */
    public final boolean loadBoolean(String key, boolean defValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        boolean value = defValue;
        try {
            SharedPreferences sharedPreferences = pref;
            if (sharedPreferences != null) {
                value = sharedPreferences.getBoolean(key, defValue);
            }
        } catch (Exception e) {
            SharedPrefException e2 = new SharedPrefException("load failed k:" + key + " Caught Exception [" + e + "]");
            ExceptionsKt.addSuppressed(e2, e);
            CrashlyticsLogger.INSTANCE.logException(e2);
        }
        return value;
    }

    public final void saveBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.putBoolean(key, value);
        }
        if (edit != null) {
            edit.apply();
        }
    }

    /**
     * Unlike the typed commit methods, throws SharedPrefException when pref is null instead of
     * logging and returning false. Otherwise it returns commit's result.
     */
    public final boolean clear() {
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            // Marks every key in this file for removal, and nothing changes until commit runs.
            edit.clear();
        }
        if (edit != null) {
            return edit.commit();
        }
        throw new SharedPrefException("pref instance is null");
    }

    /**
     * Follows the same null rule as clear: throws when pref is null, otherwise commits
     * synchronously and returns commit's result. Only the given key is removed.
     */
    public final boolean remove(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        SharedPreferences sharedPreferences = pref;
        SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
        if (edit != null) {
            edit.remove(key);
        }
        if (edit != null) {
            return edit.commit();
        }
        throw new SharedPrefException("pref instance is null");
    }
}
