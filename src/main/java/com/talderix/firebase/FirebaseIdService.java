/*
 * Keeps the messaging registration token in TokenPrefs and sets it as the Crashlytics user id.
 * onNewToken saves a fresh token, using the context from CrashlyticsLogger's context holder.
 * getOrFetchToken returns the saved token, or, when none is saved, starts an asynchronous fetch
 * whose result onTokenFetched saves the same way. Both paths end in saveToken.
 */
package com.talderix.firebase;

import android.content.Context;

import com.talderix.FirebaseLog;
import com.talderix.FirebaseToken;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.ktx.FirebaseCrashlyticsKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import provider.ContextProvider;

import logging.LogLevel;

public final class FirebaseIdService extends FirebaseMessagingService {

    private static boolean debugLogging;

    public static final Companion Companion = new Companion();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Companion companion = FirebaseIdService.Companion;
        CrashlyticsLogger.Companion logger = CrashlyticsLogger.logger;
        ContextProvider contextHolder = logger.getContextHolder();
        // If there is no context holder, the context is null. saveToken then skips the prefs write
        // but still sets the user id.
        Companion.persistToken(companion, contextHolder != null ? contextHolder.getContext() : null, token);
        Companion.logInfo(companion, "FirebaseIdService onNewToken token|" + token);
        if (debugLogging) {
            logger.recordNonFatal(new FirebaseToken("onNewToken"));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static final void logInfo(Companion companion, String msg) {
            companion.infoLog(msg);
        }

        public static final void persistToken(Companion companion, Context context, String token) {
            companion.saveToken(context, token);
        }

        private static final void onTokenFetched(Context context, Task<String> task) {
            // On failure nothing is saved. The warning is always logged, and a throwable is
            // recorded only when the task carries an exception.
            if (!task.isSuccessful()) {
                String msg = "Fetching FCM registration token failed " + task.getException();
                FirebaseIdService.Companion.warnLog(msg);
                Exception e = task.getException();
                if (e != null) {
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog(msg, e));
                }
                return;
            }
            String token = task.getResult();
            Companion companion = FirebaseIdService.Companion;
            companion.saveToken(context, token);
        }

        private static void infoLog(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.INFO, "FirebaseIdService", msg);
        }

        private static void warnLog(String msg) {
            CrashlyticsLogger.logger.log2(LogLevel.WARN, "FirebaseIdService", msg);
        }

        private static void saveToken(Context context, String token) {
            if (context != null) {
                // The token is stored under the key "Token", the same key getOrFetchToken reads.
                TokenPrefs.Companion.get(context).saveString("Token", token);
            }
            FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).setUserId(token);
        }

        /**
         * Returns null on a call where nothing is saved yet, because the fetch completes later.
         * The fetched token is only returned by a later call, after onTokenFetched has saved it.
         */
        public static final String getOrFetchToken(final Context context) {
            String token = TokenPrefs.Companion.get(context).loadString("Token", null);
            if (token == null) {
                try {
                    infoLog("getTokenCache() token is null. -> call FirebaseMessaging.getInstance().getToken()");
                    // getInstance or getToken may throw synchronously. Such failures are recorded,
                    // and the method still returns null.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenFetched(context, task));
                } catch (Exception e) {
                    CrashlyticsLogger.logger.recordThrowable(new FirebaseLog(e.toString(), e));
                }
            }
            return token;
        }
    }
}
