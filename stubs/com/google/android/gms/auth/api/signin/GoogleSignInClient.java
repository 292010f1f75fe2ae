// Stand-in for Google Play services sign-in (auth.api.signin), which has no jar on Maven Central.
// Written from this app's calls only (see GoogleSignIn for how the one player signs in).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Succeeds only when the player signed in before and has not signed out since. */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Tasks.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "sign-in required"));
        }
        return Tasks.forResult(new GoogleSignInAccount());
    }

    public Intent getSignInIntent() {
        // Targets this app's own package rather than the Play services sign-in screen.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(context, false);
        return Tasks.forResult(null);
    }
}
