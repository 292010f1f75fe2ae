package firebase.ext;

import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.jvm.internal.Intrinsics;

public abstract class FirebaseMessagingKt {
    
    /**
     * The receiver app is only null-checked. The result is always FirebaseMessaging.n().
     */
    public static final FirebaseMessaging getFirebaseMessaging(x2.a_2 app) {
        Intrinsics.e(app, "<this>");
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.n();
        Intrinsics.d(firebaseMessaging, "getInstance()");
        return firebaseMessaging;
    }
    
}
