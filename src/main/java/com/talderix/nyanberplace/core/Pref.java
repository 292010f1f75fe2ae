/*
 * Holds the app's "setting" preference store as a lazily created singleton, alongside a few small
 * helpers. The helpers load typefaces from the assets "font" folder by names taken from string
 * resources, compute hex MD5 digests of strings, and return the package name. Pref's static
 * methods only delegate to Companion. Loading a font never throws: a missing or unreadable font is
 * recorded as non-fatal and Typeface.DEFAULT is returned.
 */
package com.talderix.nyanberplace.core;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.Keep;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.text.Charsets;

import sharedpref.PrefStore;

@Keep
public final class Pref extends PrefStore {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile Pref INSTANCE;
    public static final Companion Companion = new Companion();

    public static final Pref get(Context context) {
        return Companion.get(context);
    }

    public static final Typeface getTypeface(Context context) {
        return Companion.defaultTypeface(context);
    }

    private Pref(Context context) {
        // Every instance uses the store named "setting".
        super(context, "setting");
    }

    public static final Typeface getTypeface(Context context, String name) {
        return Companion.loadTypeface(context, name);
    }

    @Keep
    public static final String digestMd5(String str) {
        return Companion.digestMd5(str);
    }

    public static final Typeface getTypefaceAlt(Context context) {
        return Companion.altTypeface(context);
    }

    public static final Typeface getTypefaceAlt2(Context context) {
        return Companion.alt2Typeface(context);
    }

    @Keep
    public static final String packageName(Context context) {
        return Companion.packageName(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public final String toHex(byte[] fromBytes) {
            StringBuilder builder = new StringBuilder();
            for (byte value : fromBytes) {
                // Bytes 0x00..0x0f get a leading "0", so every byte gives two hex digits.
                if ((value & 0xff) < 16) {
                    builder.append("0");
                }
                // Masking with 0xff maps negative bytes into 0..255. For example, byte -1 gives
                // "ff" rather than "ffffffff".
                builder.append(Integer.toHexString(value & 0xff));
            }
            return builder.toString();
        }

        public final Typeface defaultTypeface(Context context) {
            String string = context.getString(R.string.font_default);
            return loadTypeface(context, string);
        }

        public final Typeface loadTypeface(Context context, String typefaceName) {
            Typeface typeface;
            try {
                // A font name "x.ttf" maps to the asset path "font/x.ttf".
                String path = "font" + File.separator + typefaceName;
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                CrashlyticsLogger.logger.recordNonFatal(e);
                typeface = Typeface.DEFAULT;
            }
            return typeface;
        }

        public final Typeface altTypeface(Context context) {
            String string = context.getString(R.string.font_alt);
            return loadTypeface(context, string);
        }

        @Keep
        public final String digestMd5(String str) {
            int length = str.length();
            String result = null;
            // An empty string yields null, not the digest of empty input.
            if (length == 0) {
                return null;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // Hashes the UTF-8 bytes. The result is 32 lowercase hex characters, because the
                // 16-byte hash gives two digits per byte.
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                digest.update(bytes);
                byte[] hash = digest.digest();
                result = toHex(hash);
            } catch (NoSuchAlgorithmException e) {
                CrashlyticsLogger.logger.recordNonFatal(e);
            }
            return result;
        }

        public final Typeface alt2Typeface(Context context) {
            String string = context.getString(R.string.font_alt2);
            return loadTypeface(context, string);
        }

        public final Pref getInstance(Context context) {
            Pref pref = Pref.INSTANCE;
            if (pref == null) {
                synchronized (this) {
                    // The second null check inside the lock prevents two stores from being
                    // created. The context from the first successful call is kept.
                    pref = Pref.INSTANCE;
                    if (pref == null) {
                        pref = new Pref(context);
                        Pref.INSTANCE = pref;
                    }
                }
            }
            return pref;
        }

        public final Pref get(Context context) {
            return getInstance(context);
        }

        @Keep
        public final String packageName(Context context) {
            return context.getPackageName();
        }
    }
}
