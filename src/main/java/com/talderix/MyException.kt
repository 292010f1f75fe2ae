package com.talderix

/**
 * An error of the app's own rules, reported as a non-fatal.
 */
open class MyException : FirebaseLog {
    constructor(message: String) : super(message)
    /**
     * A null detail leaves the message as it is.
     */
    constructor(message: String, detail: String?) : super(message, detail)
}
