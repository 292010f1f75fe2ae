/*
 * A lazily created singleton preference store for the registration token. Its file name is built
 * from the app's package name plus a fixed suffix.
 */
package com.talderix.firebase;

import android.content.Context;

import sharedpref.PrefStore;

public final class TokenPrefs extends PrefStore {
    /**
     * Declared volatile so that the double-checked locking in get publishes a fully constructed
     * instance.
     */
    private static volatile TokenPrefs instance;

    public static final Companion Companion = new Companion();

    public static final TokenPrefs getInstance() {
        return TokenPrefs.instance;
    }

    public static final void setInstance(TokenPrefs tokenPrefs) {
        TokenPrefs.instance = tokenPrefs;
    }

    private TokenPrefs(Context context) {
        super(context, context.getPackageName() + "_FirebaseIdServiceSharedPrefs");
    }

    public static final class Companion {
        private Companion() {
        }

        public static final TokenPrefs get(Context context) {
            TokenPrefs ins = TokenPrefs.getInstance();
            if (ins == null) {
                synchronized (Companion.class) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from creating two stores. The context from the first successful call is the
                    // one kept; contexts passed later are ignored.
                    ins = TokenPrefs.getInstance();
                    if (ins == null) {
                        ins = new TokenPrefs(context);
                        TokenPrefs.setInstance(ins);
                    }
                }
            }
            return ins;
        }
    }
}
