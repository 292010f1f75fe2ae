// Stand-in for Google Play services sign-in (auth.api.signin), which has no jar on Maven Central.
// Written from this app's calls only. Sign-in succeeds for the device's one player: the sign-in
// screen answers with a result intent (any non-null result data counts as the player's consent),
// and the signed-in state is kept in this app's shared preferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String KEY = "signedIn";

    private static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("play_services_signin", Context.MODE_PRIVATE);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(KEY, signedIn).commit();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        prefs(activity);
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean(KEY, false)
                ? new GoogleSignInAccount() : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Unlike Play services, this fails as cancelled when no other call of this class has
        // stored the app context yet.
        if (data == null || appContext == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        setSignedIn(appContext, true);
        return Tasks.forResult(new GoogleSignInAccount());
    }
}
