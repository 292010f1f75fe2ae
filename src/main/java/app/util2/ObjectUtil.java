/*
 * Static null-aware helpers built on java.util.Objects, plus two explicit null checks that throw
 * NullPointerException; both checks return their argument unchanged so they can be used inline.
 */
package app.util2;

import java.util.Objects;

public abstract class ObjectUtil {

    public static boolean equals(Object left, Object right) {
        return Objects.equals(left, right);
    }

    /**
     * Hashes the array contents, so the same values in the same order give the same result.
     */
    public static int hash(Object... objects) {
        return Objects.hash(objects);
    }

    public static Object checkNotNull(Object object) {
        if(object==null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    public static String toStringOrDefault(Object o, String defaultValue) {
        return (o != null) ? o.toString() : defaultValue;
    }
}
