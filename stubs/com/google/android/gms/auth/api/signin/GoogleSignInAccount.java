// Stand-in for Google Play services sign-in (auth.api.signin), which has no jar on Maven Central.
// The signed-in player of this device (the stand-in knows one player per device).
package com.google.android.gms.auth.api.signin;

import android.os.Build;

public final class GoogleSignInAccount {
    GoogleSignInAccount() {
    }

    public String getDisplayName() {
        return "Player of " + Build.MODEL;
    }
}
