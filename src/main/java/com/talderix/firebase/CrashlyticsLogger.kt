package com.talderix.firebase

import android.content.Context
import com.talderix.FirebaseLog
import com.talderix.FirebaseToken
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import libs.LibsListener
import logging.LogLevel
import provider.ContextProvider
import installreferrer.InstallReferrerStore
import app.util.DeviceInfo
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

abstract class CrashlyticsLogger {
    enum class BuildType { RELEASE, BETA, ALPHA, DEBUG }

    companion object {
        /** Java callers reach the companion by these names. */
        @JvmField
        val logger: Companion = this
        @JvmField
        val INSTANCE: Companion = this
        @JvmField
        val instance: Companion = this

        private fun reportOnStopDirect(log: String) =
            reportOnStop(FirebaseLog("${formatTag("onStopDirect")} $log"), "onStopDirect", log)

        private fun reportOnStopGclid(log: String) =
            reportOnStop(FirebaseLog("${formatTag("onStopGclid")} $log"), "onStopGclid", log)

        /**
         * Reports only when a non-fatal or crash was recorded since the last onStop, or when
         * onStop logging is switched on; otherwise it just logs at DEBUG. The flag is cleared
         * either way, so each recorded error arms at most one onStop report.
         */
        private fun reportOnStop(log: Throwable, tag: String, masse: String) {
            if (onStopActive || isLoggingOnStop) {
                reportIfNotIgnored(log)
            } else {
                logInternal(LogLevel.DEBUG, tag, "reportOnStop|loggingOnStop false / $masse")
            }

            onStopActive = false
        }

        private fun reportOnStopMediumDisplay(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumDisplay")} $log"),
                "onStopMediumDisplay",
                log
            )

        private fun reportOnStopMediumEmail(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumEmail")} $log"),
                "onStopMediumEmail",
                log
            )

        private fun reportOnStopMediumPush(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumMobilePushNotifications")} $log"),
                "onStopMediumMobilePushNotifications",
                log
            )

        private fun reportOnStopMediumOrganicSocial(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumOrganicSocial")} $log"),
                "onStopMediumOrganicSocial",
                log
            )

        private fun reportOnStopMediumOrganicVideo(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumOrganicVideo")} $log"),
                "onStopMediumOrganicVideo",
                log
            )

        private fun reportOnStopMediumPaid(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopMediumPaid")} $log"),
                "onStopMediumPaid",
                log
            )

        private fun reportOnStopOrganicSearch(log: String) =
            reportOnStop(
                FirebaseLog("${formatTag("onStopOrganicSearch")} $log"),
                "onStopOrganicSearch",
                log
            )

        private fun reportOnStopGeneric(log: String) =
            reportOnStop(FirebaseLog("${formatTag("onStop")} $log"), "onStop", log)

        @JvmStatic
        fun recordNonFatal(throwable: Throwable) {
            reportIfNotIgnored(throwable)
            onStopActive = true
        }

        fun reportCrash(firebaseToken: FirebaseToken, throwable: Throwable) {
            logInternal(LogLevel.INFO, "ReportCrash", firebaseToken.describe())
            reportIfNotIgnored(throwable)
            onStopActive = true
        }

        @JvmStatic
        fun recordThrowable(throwable: Throwable) {
            reportIfNotIgnored(throwable)
        }

        private fun reportIfNotIgnored(t: Throwable) {
            reportUnprepared(t)
        }

        @JvmStatic
        fun setCrashlyticsEnabled(context: Context, become: Boolean) {
            // Runs on the single-thread dispatcher, so successive enable/disable calls are applied
            // in the order they were made. Each step has its own try so one failing Firebase call
            // does not skip the rest.
            CoroutineScope(dispatcher).launch {
                val start = System.nanoTime()
                try {
                    Firebase.crashlytics.setCrashlyticsCollectionEnabled(become)
                    setLoggingAbleAndFlush(become)
                } catch (e: Exception) {
                    LogLevel.ERROR.log("[Log]", "setLoggingAble() crashlytics:${e.stackTraceToString()}")
                    setLoggingAbleAndFlush(enable = false)
                }
                try {
                    Firebase.analytics.setAnalyticsCollectionEnabled(become)
                } catch (e: Exception) {
                    recordNonFatal(e)
                }

                try {
                    val userId = FirebaseIdService.Companion.getOrFetchToken(context)
                    if (userId != null) {
                        Firebase.crashlytics.setUserId(userId)
                    }
                } catch (e: Exception) {
                    recordNonFatal(e)
                }
                try {
                    AnalyticsState.Companion.init2(become)
                } catch (e: Exception) {
                    recordNonFatal(e)
                }
                val done = System.nanoTime()
                val ms = TimeUnit.NANOSECONDS.toMillis(done - start)
                log2(LogLevel.DEBUG, "Logging", "setLoggingAble($loggingAble) END:${ms}ms ${DeviceInfo.describe()}")
                log2(
                    LogLevel.DEBUG,
                    "Logging",
                    "Status BuildType:$buildType AppVer:$appVersion Interface(InfoAppend):$infoAppend"
                )
            }
        }

        /** 明示的に有効/無効にしてからキャッシュを流す */
        @Synchronized
        private fun setLoggingAbleAndFlush(enable: Boolean) {
            loggingAble = enable
            // The flush runs only when enabling; disabling leaves existing cached lines in place.
            if (loggingAble) pushCachedLog2()
        }

        private fun logInternal(priority: LogLevel, tag: String, message: String) {
            // While logging is disabled, the returned tag carries the cache sequence number, so
            // the platform log line matches its cached entry.
            val logTag = if (loggingAble) {
                formatTag(tag).also { crashlyticsLogMain(it + message) }
            } else {
                logCached(tag, message)
            }
            priority.log(logTag, message)
        }

        private fun Regex.match(input: String?): Boolean =
            if (input != null) containsMatchIn(input) else false

        /**
         * A gclid takes precedence over utm_medium. Exact medium values are matched first, then
         * the regex checks in order, so "cpc-video" counts as paid, not video. A null medium falls
         * through every regex to the generic report.
         */
        fun reportOnStopByChannel(context: Context, log: String) {
            val r = InstallReferrerStore.getOrCreate(context)
            val masse = "$log ${r.describe()}"
            if (r.gclid != null) reportOnStopGclid(masse)
            else {
                when (r.utmMedium) {
                    "organic" -> reportOnStopOrganicSearch(masse)

                    "(not set)", "(none)", "(not%20set)" -> reportOnStopDirect(masse)

                    "banner", "expandable", "interstitial", "display", "cpm" -> reportOnStopMediumDisplay(masse)

                    "social-network", "social", "sm", "social-media", "social network", "social media" -> reportOnStopMediumOrganicSocial(masse)

                    "e-mail", "e_mail", "email", "e mail" -> reportOnStopMediumEmail(masse)

                    else -> when {
                        // The pattern matches any medium containing "cp", so "cpm" would also
                        // match here, but the exact "cpm" case above catches it first.
                        Regex("^(.*cp.*|ppc|paid.*)$").match(r.utmMedium) -> reportOnStopMediumPaid(masse)
                        Regex("^(.*video.*)$").match(r.utmMedium) -> reportOnStopMediumOrganicVideo(masse)
                        Regex("^(.*mobile.*|.*notification.*)$").match(r.utmMedium) -> reportOnStopMediumPush(masse)
                        else -> reportOnStopGeneric(masse)
                    }
                }
            }
        }

        fun setLoggingOnStop(become: Boolean) {
            loggingOnStop = become
            log2(LogLevel.DEBUG, "Logging", "loggingOnStop.set($become)")
        }

        private fun pushCachedLog2() {
            // Cached lines are replayed in LruMap iteration order under markers, then the counter
            // restarts at 0 so numbering begins again at (1) after a flush.
            try {
                if (cachedLogs.size > 0) {
                    crashlyticsLogMain("--- Cached message START ---")
                    LogLevel.DEBUG.log("[Log]", "--- Cached message START ---")
                    cachedLogs.entries.forEach { crashlyticsLogMain(it.value) }
                    cacheCounter = 0
                    cachedLogs.clear()
                    crashlyticsLogMain("--- Cached message END ---")
                    LogLevel.DEBUG.log("[Log]", "--- Cached message END ---")
                    // At most one throwable survives caching: each unprepared report overwrites
                    // the previous, so only the latest is recorded once logging is enabled, and
                    // only if no error group ignores it in cache.
                    latestCachedThrowable?.let {
                        LogLevel.DEBUG.log("[Log]", "||| post latestCachedReportThrowable |||")
                        recordCrashlytics(it)
                        latestCachedThrowable = null
                    }
                }
            } catch (e: Exception) {
                LogLevel.ERROR.log("[Log]", "pushCachedLog() ${e.stackTraceToString()}")
            }
        }

        /**
         * One thread backs this dispatcher; it is never shut down and lives as long as the
         * process.
         */
        private val dispatcher: CoroutineDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        /**
         * Times are always formatted in Asia/Tokyo, hence the ".TYO" suffix in cached and device
         * info lines. SimpleDateFormat is not thread-safe, and it is shared by callers on
         * different threads.
         */
        private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US).apply {
            setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"))
        }
        private val lastReportTime = AtomicLong()
        private var latestCachedThrowable: Throwable? = null
        private var onStopActive: Boolean = false
        private var loggingOnStop: Boolean = true
        var buildType = BuildType.RELEASE
            private set
        /**
         * -100 remains until init sets the real version.
         */
        var appVersion = -100
            private set
        var infoAppend: ContextProvider? = null
            private set
        /** The app's context and diagnostics, once initLogging ran. */
        val contextHolder: ContextProvider? get() = infoAppend
        var libsListener: LibsListener? = null
            private set
        private var loggingAble: Boolean = false
        /**
         * Holds 500 entries (256 * 2 - 12), keyed by the running counter.
         */
        private val cachedLogs = object : LinkedHashMap<Int, String>() {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, String>?) = size > 256 * 2 - 12
        }
        private var cacheCounter = 0
        val isLoggingOnStop get() = loggingOnStop

        fun initLogging(
            buildType: BuildType,
            appVersion: Int,
            infoAppend: ContextProvider? = null,
            libsListener: LibsListener? = null,
        ) {
            this.buildType = buildType
            this.appVersion = appVersion
            this.infoAppend = infoAppend

            // Without a custom listener, library events are forwarded to analytics.
            this.libsListener = libsListener ?: object : LibsListener {
                override fun onLibsEvent(libsEvent: String, params: Map<String, Any>) {
                    AnalyticsState.Companion.logEvent(libsEvent, params.mapValues { it.value.toString() })
                }
            }
        }

        @JvmStatic
        fun logVerboseMessage(message: String) =
            logInternal(LogLevel.VERBOSE, "Logging", message)

        fun logVerboseMessage(tag: String, message: String) =
            logInternal(LogLevel.VERBOSE, tag, message)

        @JvmStatic
        fun log2(logPriority: LogLevel, tag: String, message: String) {
            logInternal(logPriority, tag, message)
        }

        // The names the callers use for the same two jobs: write a log line, report a throwable.
        @JvmStatic
        fun log(logPriority: LogLevel, tag: String, message: String) = log2(logPriority, tag, message)

        @JvmStatic
        fun logWithPriority(logPriority: LogLevel, tag: String, message: String) = log2(logPriority, tag, message)

        @JvmStatic
        fun logVerbose(message: String) = logVerboseMessage(message)

        @JvmStatic
        fun logVerbose(tag: String, message: String) = logVerboseMessage(tag, message)

        @JvmStatic
        fun d(message: String) = logInternal(LogLevel.DEBUG, "Logging", message)

        @JvmStatic
        fun reportThrowable(throwable: Throwable) = recordThrowable(throwable)

        @JvmStatic
        fun recordThrowableOnly(throwable: Throwable) = recordThrowable(throwable)

        @JvmStatic
        fun report(throwable: Throwable) = recordNonFatal(throwable)

        @JvmStatic
        fun record(throwable: Throwable) = recordNonFatal(throwable)

        @JvmStatic
        fun recordException(throwable: Throwable) = recordNonFatal(throwable)

        @JvmStatic
        fun logException(throwable: Throwable) = recordNonFatal(throwable)

        @JvmStatic
        fun logThrowable(throwable: Throwable) = recordNonFatal(throwable)

        @JvmStatic
        fun error(throwable: Throwable) = recordNonFatal(throwable)

        /** Sent at once, also while logging is not yet enabled. */
        @JvmStatic
        fun recordImmediately(throwable: Throwable) = recordCrashlytics(throwable)

        /** A token record, such as a finished inquiry mail. */
        @JvmStatic
        fun recordEvent(token: FirebaseToken) = reportCrash(token, token)

        /**
         * An uncaught exception: logged with its message, then recorded at once, since the
         * process is about to end and cannot wait for logging to be enabled.
         */
        @JvmStatic
        fun logException(message: String, throwable: Throwable) {
            logInternal(LogLevel.ERROR, "Crash", "$message ${throwable.stackTraceToString()}")
            recordCrashlytics(throwable)
        }

        /** Crashlytics に記録する共通ロジック */
        private fun crashlyticsLogMain(s: String) {
            try {
                Firebase.crashlytics.log(s)
            } catch (e: Exception) {
                LogLevel.ERROR.log("[Log]", "crashlyticsLogMain() $s |${e.stackTraceToString()}")
            }
        }

        fun reportUnprepared(t: Throwable) {
            // Before logging is enabled, nothing goes to Crashlytics: the trace is cached as a log
            // line and the throwable is kept for replay when the cache is flushed.
            if (!loggingAble) {
                try {
                    val stackTrace = t.stackTraceToString()
                    logCached("==ReportedUnderUnprepared==", "$t || StackTrace: $stackTrace")
                    // post で再送する前提でキャッシュ囲う
                    latestCachedThrowable = t
                    LogLevel.WARN.log("[Log]", stackTrace)
                } catch (_: Exception) {
                }
                return
            }
            recordCrashlytics(t)
        }

        fun recordCrashlytics(t: Throwable) {
            val stackTrace = t.stackTraceToString()
            // The trace string is built on the caller's thread before the launch, so the error
            // path can still print it if the coroutine fails.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    logDeviceInfo()
                    Firebase.crashlytics.recordException(t)
                    LogLevel.WARN.log("[Log]", stackTrace)
                } catch (e: Exception) {
                    LogLevel.ERROR.log("[Log]", "crashlyticsReportMain() $stackTrace\n${e.stackTraceToString()}")
                }
            }
        }

        /**
         * Falls back to the throwable and the printing error joined by a newline, so a log message
         * is produced even if printing fails.
         */
        private fun Throwable.stackTraceToString(): String {
            return try {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                printStackTrace(pw)
                pw.flush()
                sw.toString()
            } catch (e: Exception) {
                "$this\n$e"
            }
        }

        /**
         * Device details are written at most once every two seconds. getAndSet records this
         * attempt even when it is skipped, so a steady stream of reports less than 2 s apart keeps
         * suppressing them.
         */
        private fun logDeviceInfo() {
            val now = System.currentTimeMillis()
            // The initial AtomicLong value is 0, so the first report always passes this check.
            if (now - lastReportTime.getAndSet(now) > 2_000L) {
                infoAppend?.let { logInfo("InfoAppend", it.getDiagnosticInfo()) }
                val time = formatTime(now)
                logInfo("DeviceInfo", "[$time.TYO] ${FirebaseLog.deviceInfo()}")
                logInfo("FiredPoint", "Firebase ${FirebaseToken.token()}")
            }
        }

        private fun logInfo(tag: String, msg: String) {
            val logTag = formatTag(tag)
            crashlyticsLogMain(logTag + msg)
            LogLevel.INFO.log(logTag, msg)
        }

        /** Crashlytics 送信不可能時にローカルへキャッシュして上書き */
        @Synchronized
        private fun logCached(tag: String, message: String): String {
            return try {
                val nextTime = System.currentTimeMillis()
                // The counter starts at 1 after each flush. Once more than 500 lines are cached
                // before a flush, older keys are evicted from the LruMap.
                cacheCounter++
                val logTag = formatTag("($cacheCounter)$tag")
                cachedLogs[cacheCounter] = "[${formatTime(nextTime)}.TYO] $logTag$message"
                logTag
            } catch (e: Exception) {
                LogLevel.ERROR.log("[Log]", "logCache() ${e.stackTraceToString()}")
                formatTag("$tag $e")
            }
        }

        /**
         * For example, "Logging" becomes "[LoggingLog] " with a trailing space, so the message can
         * be appended directly.
         */
        private fun formatTag(tag: String) = "[${tag}Log] "

        private fun formatTime(epoch: Long): String = timeFormat.format(Date(epoch))

    }
}
