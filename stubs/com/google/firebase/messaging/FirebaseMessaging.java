// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which has no jar on Maven
// Central. Written from this app's calls only. There is no messaging server here: the instance
// token is a random id made once per process, handed out through a finished Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private volatile String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        synchronized (this) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
        }
        return Tasks.forResult(token);
    }
}
