package com.talderix

import com.talderix.firebase.CrashlyticsLogger
import com.talderix.firebase.TokenPrefs

/**
 * A log record that carries the device's push token, to find a user's reports.
 */
open class FirebaseToken @JvmOverloads constructor(message: String, detail: String? = null) :
    FirebaseLog(message, detail) {

    fun describe(): String = "${javaClass.simpleName}: $message token:${token()}"

    companion object {
        /** The saved push token, or null before one was received. */
        @JvmStatic
        fun token(): String? {
            // Null when initLogging gave no ContextProvider or has not run yet, so describe() then
            // prints token:null.
            val context = CrashlyticsLogger.contextHolder?.getContext() ?: return null
            return TokenPrefs.Companion.get(context).loadString("Token", null)
        }
    }
}
