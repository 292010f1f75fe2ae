// Stand-in for the Play Install Referrer library (com.android.installreferrer), which is only on
// Google's Maven repository. Written from this app's calls only. There is no Play Store here to
// ask, so the connection answers FEATURE_NOT_SUPPORTED and no referrer is ever handed out.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private boolean connected;

    InstallReferrerClient(Context context) {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = false;
        // The listener is called at once on the caller's thread; the library answers only after
        // its service connects.
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public boolean isReady() {
        return connected;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        throw new RemoteException("Install referrer service is not connected");
    }

    public void endConnection() {
        connected = false;
    }
}
