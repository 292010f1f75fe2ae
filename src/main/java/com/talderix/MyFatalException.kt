package com.talderix

/**
 * An error the app cannot go on from, reported as a non-fatal with its cause.
 */
open class MyFatalException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    FirebaseLog(message, cause)
