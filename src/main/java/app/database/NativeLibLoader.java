/*
 * Loads a native library by name; the SQLCipher open helpers call it when the library's own loader
 * throws.
 */
package app.database;

public interface NativeLibLoader {
    void loadLibrary(String name);
}
