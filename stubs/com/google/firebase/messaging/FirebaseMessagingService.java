// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), which has no jar
// on Maven Central. Written from this app's calls only: a bound-less Service whose onNewToken the
// app overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
