// Stand-in for ReLinker (com.getkeepsafe.relinker), which is an AAR only. Written from this app's
// calls only: loads a library with System.loadLibrary; a library that has no .so here but a Java
// stand-in (nativelib.NativeLib for "native-lib") counts as loaded once that class is ready.
package com.getkeepsafe.relinker;

import android.content.Context;

import nativelib.NativeLib;

public final class ReLinker {
    public interface Logger {
        void log(String message);
    }

    private ReLinker() {
    }

    public static ReLinkerInstance log(Logger logger) {
        return new ReLinkerInstance(logger);
    }

    public static void loadLibrary(Context context, String library) {
        new ReLinkerInstance(null).loadLibrary(context, library);
    }

    public static final class ReLinkerInstance {
        private final Logger logger;

        ReLinkerInstance(Logger logger) {
            this.logger = logger;
        }

        private void log(String message) {
            if (logger != null) {
                logger.log(message);
            }
        }

        public void loadLibrary(Context context, String library) {
            if (context == null || library == null || library.isEmpty()) {
                throw new IllegalArgumentException("Given context or library name is null or empty");
            }
            try {
                System.loadLibrary(library);
                log(library + " was loaded normally!");
            } catch (UnsatisfiedLinkError e) {
                if (!NativeLib.NAME.equals(library)) {
                    // Other libraries rethrow at once; ReLinker itself first tries unpacking the
                    // library from the APK.
                    throw e;
                }
                NativeLib.load(context);
                log(library + " is answered by its Java stand-in " + NativeLib.class.getName());
            }
        }
    }
}
