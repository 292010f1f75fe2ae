package com.talderix

/**
 * A token-carrying record for purchase checks.
 */
open class FirebaseToken2(message: String, detail: String?) : FirebaseToken(message, detail)
