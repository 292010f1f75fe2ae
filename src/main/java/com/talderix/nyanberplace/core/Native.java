/*
 * Loads the native library "native-lib" and exposes its string getters through a lazily created
 * singleton whose constructor calls loadLibrary. loadLibrary tries ReLinker first. If ReLinker
 * throws, it falls back in turn to System.loadLibrary, then System.load from the app's native
 * library directory, then System.load from the files directory after extracting the file from the
 * APK. Each directory-based path is tried with both "name.so" and "libname.so". Each fallback
 * success is recorded as a report. If every path fails, the original ReLinker error is rethrown.
 */
package com.talderix.nyanberplace.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.talderix.FirebaseLog;
import com.talderix.MyFatalException;
import com.talderix.firebase.CrashlyticsLogger;
import com.getkeepsafe.relinker.ReLinker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import logging.LogLevel;

import nativelib.NativeLib;

import app.util.AppUtils;

@Keep
public final class Native {
    /**
     * Chunk size used when copying an extracted zip entry to disk.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile Native INSTANCE;
    private static final String soName = "native-lib";
    public static final Companion Companion = new Companion();

    private Native(Context context) {
        Companion companion = Native.Companion;
        Companion.logInfo(companion, "Native constructor");
        companion.loadLibrary(context, soName);
    }

    public static final Native get(Context context) {
        return Companion.getInstance(context);
    }

    public static final void loadLibrary(Context context, String name) {
        Companion.loadLibrary(context, name);
    }

    // The JNI library is not in the tree: these answer through its Java stand-in (stubs/).
    public final String getB(Context context) { return NativeLib.getB(context); }

    public final String getB2(Context context) { return NativeLib.getB2(context); }

    public final String getC(Context context) { return NativeLib.getC(context); }

    public final String publicKey(Context context) { return NativeLib.publicKey(context); }

    public static final class Companion {
        private Companion() {
        }

        public static final void logInfo(Companion companion, String msg) {
            companion.infoLog(msg);
        }

        // Extracts a single entry of the zip into destDir, keeping only its file name.
        private final void extractEntry(String zipPath, String entryName, String destDir) throws IOException {
            // Reads the APK as a zip stream from the start. Directory entries and entries whose
            // full name differs are skipped. If no entry matches, nothing is written and the later
            // System.load fails.
            ZipInputStream stream = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry nextEntry = stream.getNextEntry();
            while (nextEntry != null) {
                if (nextEntry.isDirectory() || !entryName.equals(nextEntry.getName())) {
                    stream.closeEntry();
                    nextEntry = stream.getNextEntry();
                    continue;
                }
                String name = nextEntry.getName();
                String separator = File.separator;
                // Finds the last separator so the entry is written flat under destDir; for
                // "lib/arm64-v8a/x.so" this gives "x.so".
                int index = name.lastIndexOf(separator);
                if (index > -1) {
                    index++;
                    name = name.substring(index);
                }
                String outPath = destDir + separator + name;
                writeEntry(stream, outPath);
                // Stops after the first match, so the rest of the archive is not read.
                break;
            }
            stream.close();
        }

        private final void writeEntry(ZipInputStream stream, String outPath) throws IOException {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                // For a ZipInputStream, read returns -1 at the end of the current entry, so only
                // this entry's bytes are copied.
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            out.close();
        }

        private final boolean loadFromNativeLibraryDir(Context context, String fileName) {
            try {
                // System.load needs an absolute path, so the directory and the full file name are
                // joined here.
                System.load(context.getApplicationInfo().nativeLibraryDir + File.separator + fileName);
                return true;
            } catch (Throwable e) {
                warnLog("loadLib1 : " + AppUtils.helper.stackTraceToString(e));
                return false;
            }
        }

        // Loads the library from the files dir, extracting it from the APK if needed.
        private final boolean loadFromFilesDir(Context context, String fileName) {
            String filesDir = context.getFilesDir().toString();
            String path = filesDir + File.separator + fileName;
            try {
                // First tries a copy already in the files directory, so an earlier extraction is
                // reused.
                System.load(path);
            } catch (Throwable e) {
                warnLog("loadLib2_1 : " + AppUtils.helper.stackTraceToString(e));
                try {
                    // The existing file is removed before extracting again. A failed delete is
                    // only logged, because opening the FileOutputStream truncates the file anyway.
                    if (!new File(path).delete()) {
                        warnLog("loadLib2 : " + path + " failed to be deleted.");
                    }
                    String sourceDir = context.getApplicationInfo().sourceDir;
                    // The entry path uses the device's primary ABI, for example
                    // "lib/arm64-v8a/libnative-lib.so".
                    extractEntry(sourceDir, "lib/" + Build.CPU_ABI + "/" + fileName, filesDir);
                    System.load(path);
                } catch (Throwable e1) {
                    warnLog("loadLib2_2 : " + AppUtils.helper.stackTraceToString(e1));
                    return false;
                }
            }
            return true;
        }

        private final boolean loadSystemLibrary(String name) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (Throwable e) {
                warnLog("System.loadLibrary : " + AppUtils.helper.stackTraceToString(e));
                return false;
            }
        }

        /**
         * Receives ReLinker's progress messages and forwards them to the info log.
         */
        private static final void onReLinkerLog(String message) {
            Native.Companion.infoLog("ReLinker Log: " + message);
        }

        private final void infoLog(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.INFO, "Native", msg);
        }

        private final void warnLog(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.WARN, "Native", msg);
        }

        public final Native getInstance(Context context) {
            Native instance = Native.INSTANCE;
            if (instance == null) {
                synchronized (this) {
                    // Timing starts inside the lock, so the logged duration covers the second
                    // check and the library load, not the wait for the lock.
                    long nanoTime = System.nanoTime();
                    instance = Native.INSTANCE;
                    if (instance == null) {
                        instance = new Native(context);
                        Native.INSTANCE = instance;
                        // Dividing nanoseconds by 1,000,000 gives milliseconds; for example,
                        // 25,000,000 ns is logged as "25ms".
                        Native.Companion.infoLog("native-lib initiate END:" + (System.nanoTime() - nanoTime) / 1000000L + "ms");
                    }
                }
            }
            return instance;
        }

        public final void loadLibrary(Context context, String soName) {
            try {
                infoLog("load by ReLinker... " + soName);
                // Any Throwable from ReLinker, including linkage errors, sends control to the
                // fallbacks below.
                ReLinker.log(message -> onReLinkerLog(message)).loadLibrary(context, soName);
                return;
            } catch (Throwable e) {
                String warning = "ReLinker is not enough !! " + AppUtils.helper.stackTraceToString(e);
                warnLog(warning);
                // Fall back to the other loading strategies one after another.
                if (loadSystemLibrary(soName)) {
                    // Successful fallbacks are recorded too, so the reports show which strategy
                    // loaded the library.
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog("SUCCESS System.loadLibrary : " + soName));
                    return;
                }
                // For soName "native-lib", this tries "native-lib.so" and then "libnative-lib.so".
                String plainName = soName + ".so";
                if (loadFromNativeLibraryDir(context, plainName)) {
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog("SUCCESS loadLib1 : " + plainName));
                    return;
                }
                String libName = "lib" + soName + ".so";
                if (loadFromNativeLibraryDir(context, libName)) {
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog("SUCCESS loadLib1 : " + libName));
                    return;
                }
                String plainName2 = soName + ".so";
                if (loadFromFilesDir(context, plainName2)) {
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog("SUCCESS loadLib2 : " + plainName2));
                    return;
                }
                String libName2 = "lib" + soName + ".so";
                // This is the last option. If it fails, a non-fatal report wrapping the ReLinker
                // error is recorded and that original error is rethrown. The Native constructor
                // then fails, and INSTANCE stays null.
                if (!loadFromFilesDir(context, libName2)) {
                    CrashlyticsLogger.logger.recordNonFatal(new MyFatalException(warning, e));
                    throw e;
                }
                CrashlyticsLogger.logger.recordThrowable(new FirebaseLog("SUCCESS loadLib2 : " + libName2));
                return;
            }
        }
    }
}
