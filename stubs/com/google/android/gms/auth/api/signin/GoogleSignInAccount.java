// Stand-in for Google Play services sign-in (auth.api.signin), which has no jar on Maven Central.
// The signed-in player of this device (the stand-in knows one player per device).
package com.google.android.gms.auth.api.signin;

import android.os.Build;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class GoogleSignInAccount {
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = grantedScopes;
    }

    public String getDisplayName() {
        return "Player of " + Build.MODEL;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
