package com.talderix

import app.util.DeviceInfo

/**
 * A log record sent to the crash reporter as a non-fatal throwable.
 */
open class FirebaseLog @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause) {

    /** message followed by a detail text, e.g. a purchase summary. */
    constructor(message: String, detail: String?) : this(if (detail == null) message else "$message $detail")

    /**
     * deviceInfo is static for Java callers; CrashlyticsLogger writes it into each device info
     * line.
     */
    companion object {
        @JvmStatic
        fun deviceInfo(): String = DeviceInfo.helper.describe()
    }
}
