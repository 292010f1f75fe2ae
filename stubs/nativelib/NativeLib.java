// Stand-in for the app's JNI library libnative-lib.so, which is not in the tree. It holds no key of
// the real library: each answer is a random secret made on first use on this install and kept in
// the app's private preferences, so a database created with it can be opened again later.
package nativelib;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class NativeLib {
    public static final String NAME = "native-lib";
    private static final SecureRandom RANDOM = new SecureRandom();

    private NativeLib() {
    }

    /** The stand-in's load: opens its preferences file. */
    public static void load(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static synchronized String secret(Context context, String name) {
        SharedPreferences prefs = prefs(context);
        String value = prefs.getString(name, null);
        if (value == null) {
            byte[] bytes = new byte[24];
            RANDOM.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            value = sb.toString();
            prefs.edit().putString(name, value).commit();
        }
        return value;
    }

    public static String getB(Context context) {
        return secret(context, "b");
    }

    public static String getB2(Context context) {
        return secret(context, "b2");
    }

    public static String getC(Context context) {
        return secret(context, "c");
    }

    public static String publicKey(Context context) {
        return secret(context, "publicKey");
    }
}
