/*
 * Static helpers that test whether a version is 1 and map a boolean to 1 or 0.
 */
package app.database;

public abstract class DbFlags {
    public static boolean isVersionOne(int version) {
        return version == 1;
    }

    public static int booleanToInt(boolean value) {
        return (value ? 1 : 0);
    }
}
