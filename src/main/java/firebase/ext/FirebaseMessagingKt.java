/*
 * Provides the default FirebaseMessaging instance as an extension on the Firebase object.
 */
package firebase.ext;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.ktx.Firebase;

import kotlin.jvm.internal.Intrinsics;

public abstract class FirebaseMessagingKt {
    
    /**
     * The receiver app is only null-checked. The result is always FirebaseMessaging.getInstance().
     */
    public static final FirebaseMessaging getFirebaseMessaging(Firebase app) {
        Intrinsics.checkNotNullParameter(app, "<this>");
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        // Throws NullPointerException naming getInstance() if that call returned null, so the
        // declared non-null return holds.
        Intrinsics.checkNotNullExpressionValue(firebaseMessaging, "getInstance()");
        return firebaseMessaging;
    }
    
}
