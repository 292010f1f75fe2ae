/*
 * Application class that starts four data loads on a background pool during startup and hands the
 * results out through blocking getters. onCreate checks for missing splits and installs a crash
 * handler that chains to the previous one. It then sets up Firebase logging and the registry
 * bridges, builds the particle arrays, submits the load tasks and logs how long each startup stage
 * took. Each getter returns its cached value or waits on the matching Future, and turns a failed
 * or interrupted load into a fatal exception after forcing logging on. The companion holds the
 * single instance used by getInstance, the log config and the listeners.
 */
package com.talderix.nyanberplace.core

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import com.talderix.ANRException
import com.talderix.MyException
import com.talderix.MyFatalException
import com.talderix.d.AppInfoProvider
import com.talderix.e.EventListener
import com.talderix.e.EventRegistry
import com.talderix.firebase.FirebaseIdService
import com.talderix.firebase.FirebaseLogger
import com.talderix.firebase.LogConfig
import com.talderix.g.LogListener
import com.talderix.g.LogRegistry
import com.talderix.h.LogPriority
import com.talderix.j.BuildFlags
import com.talderix.j.c.ErrorReporter
import com.talderix.j.d.ConsentDebugHelper
import com.talderix.j.d.PlatformSetup
import com.talderix.j.f.ConsentHelper
import com.talderix.j.g.PlayData
import com.talderix.j.g.PuzzleData
import com.talderix.j.l.MapData
import com.talderix.j.p.PropertyData
import com.talderix.j.q.ParticleConfigs
import com.talderix.m.Renderer
import com.talderix.nyanberplace.R
import com.talderix.o.ExceptionUtil
import com.talderix.o.InstallTimeUtil
import com.talderix.opengl.Particle
import com.talderix.opengl.ParticleGlParts
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Appli : Application() {
    /**
     * Default locale captured once at construction; later changes to the system locale are not
     * reflected here.
     */
    private val locale: Locale
    /**
     * Cached results of the background loads; each stays null until its getter has taken the value
     * from the matching Future.
     */
    private var propertyData: PropertyData? = null
    private var mapData: MapData? = null
    private var puzzleData: PuzzleData? = null
    private var playData: PlayData? = null
    private var propertyDataFuture: Future<PropertyData>? = null
    private var mapDataFuture: Future<MapData>? = null
    private var puzzleDataFuture: Future<PuzzleData>? = null
    private var playDataFuture: Future<PlayData>? = null
    /**
     * Assigned in onCreate, so the particle getters throw if they are called before that or after
     * the missing-splits early return.
     */
    private lateinit var particles: Array<Particle?>
    private lateinit var particleGLParts: ParticleGlParts
    private lateinit var particlesForDialog: Array<Particle?>
    private lateinit var particlesForDialogA: Array<Particle?>
    private lateinit var particlesForDialogB: Array<Particle?>

    /**
     * Non-blocking readiness check, unlike getPropertyData, which waits for the load; extraInfo
     * uses it to avoid stalling.
     */
    fun hasPropertyData(): Boolean {
        return propertyData != null
    }

    /**
     * Asks the consent SDK for the user's status; the answer arrives asynchronously in
     * ConsentListener, which turns logging on or off.
     */
    fun requestConsent() {
        val consentInformation = ConsentInformation.getInstance(this)
        // Alpha builds force debug mode and EEA geography, so the EEA consent path runs on any
        // device.
        if (BuildFlags.isAlpha) {
            ConsentDebugHelper.enableDebug(consentInformation)
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        }
        consentInformation.requestConsentInfoUpdate(
            arrayOf("pub-0000000000000000"),
            ConsentListener(consentInformation)
        )
    }

    /**
     * Turns logging and ConsentHelper on regardless of consent, then logs the install time; it is
     * called right before fatal exceptions and on the missing-splits path.
     */
    fun logInstallTime() {
        FirebaseLogger.setLoggingEnabled(this, true)
        ConsentHelper.configure(this, true)
        val installTimeUtc = InstallTimeUtil.getInstallTimeUtc(applicationContext)
        info("Install Time UTC:$installTimeUtc")
    }

    val currentLocale: Locale
        get() = locale

    // Data is loaded on a background pool; callers block until it is ready.
    fun getMapData(): MapData? {
        // Fast path once the load has been retrieved; later calls never touch the Future again.
        if (mapData != null) {
            return mapData
        } else {
            // Holds the start timestamp in ns and is later reused for the elapsed ms; for example,
            // 120,000,000 ns elapsed gives 120 ms.
            var waitMs = System.nanoTime()
            while (true) {
                try {
                    // Future.get() blocks until the task finishes, so one pass is usually enough;
                    // only a null result or a missing future makes the loop sleep and retry.
                    mapData = if (mapDataFuture != null) mapDataFuture!!.get() else null
                } catch (e: ExecutionException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getMapData $e", e)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getMapData $e", e)
                }
                if (mapData != null) {
                    waitMs = (System.nanoTime() - waitMs) / 1000000L
                    info("MapData wait:" + waitMs + "ms")
                    break
                }
                // A 50 ms pause between retries when no value was obtained; an interrupt here is
                // fatal too.
                try {
                    Thread.sleep(50L)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getMapData $e", e)
                }
            }
            return mapData
        }
    }

    fun getParticleGlParts(): ParticleGlParts {
        return particleGLParts
    }

    fun getParticles(): Array<Particle?> {
        return particles
    }

    fun getParticlesForDialog(): Array<Particle?> {
        return particlesForDialog
    }

    fun getParticlesForDialogA(): Array<Particle?> {
        return particlesForDialogA
    }

    fun getParticlesForDialogB(): Array<Particle?> {
        return particlesForDialogB
    }

    /**
     * Same wait-and-cache scheme as getMapData, applied to PlayData.
     */
    fun getPlayData(): PlayData? {
        if (playData != null) {
            return playData
        } else {
            var waitMs = System.nanoTime()
            while (true) {
                try {
                    playData = if (playDataFuture != null) playDataFuture!!.get() else null
                } catch (e: ExecutionException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPlayData $e", e)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPlayData $e", e)
                }
                if (playData != null) {
                    waitMs = (System.nanoTime() - waitMs) / 1000000L
                    info("PlayData wait:" + waitMs + "ms")
                    break
                }
                try {
                    Thread.sleep(50L)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPlayData $e", e)
                }
            }
            return playData
        }
    }

    /**
     * Same scheme again; extraInfo calls this only after hasPropertyData is true, so the logging
     * path never waits here.
     */
    fun getPropertyData(): PropertyData? {
        if (propertyData != null) {
            return propertyData
        } else {
            var waitMs = System.nanoTime()
            while (true) {
                try {
                    propertyData =
                        if (propertyDataFuture != null) propertyDataFuture!!.get() else null
                } catch (e: ExecutionException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPropertyData $e", e)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPropertyData $e", e)
                }
                if (propertyData != null) {
                    waitMs = (System.nanoTime() - waitMs) / 1000000L
                    info("PropertyData wait:" + waitMs + "ms")
                    break
                }
                try {
                    Thread.sleep(50L)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPropertyData $e", e)
                }
            }
            return propertyData
        }
    }

    override fun onCreate() {
        val start = System.nanoTime()
        // When required splits are missing, the app is disabled and onCreate returns before
        // super.onCreate, leaving the lateinit arrays unset and the Futures null.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            logInstallTime()
            val span = (System.nanoTime() - start) / 1000000L
            val detail =
                "onCreate END:" + span + "ms disableAppIfMissingRequiredSplits!! maybe side load. locale: " + locale
            FirebaseLogger.logException(
                MyException(
                    detail
                )
            )
            return
        }
        val sideloadCheck = System.nanoTime()
        super.onCreate()
        // The previous default handler is kept so CrashHandler can pass each crash on to it after
        // its own reporting.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(defaultHandler))
        val uncaughtHandler = System.nanoTime()
        // Alpha takes precedence over beta if both flags are set; otherwise the release channel is
        // used.
        var channel = FirebaseLogger.Channel.RELEASE
        if (BuildFlags.isAlpha) {
            channel = FirebaseLogger.Channel.ALPHA
        } else if (BuildFlags.isBeta) {
            channel = FirebaseLogger.Channel.BETA
        }
        // logConfig gives FirebaseLogger the context and the extraInfo text from the companion.
        FirebaseLogger.init(channel, 722, logConfig)
        // Routes registry log and event callbacks into FirebaseLogger and EventLogger.
        LogRegistry.setListener(LogBridge())
        EventRegistry.setListener(EventBridge())
        // The Renderer starts only in alpha or beta builds on API levels above 19.
        if ((BuildFlags.isAlpha || BuildFlags.isBeta) && Build.VERSION.SDK_INT > 19) {
            Renderer.start()
        }
        val loggingInit = System.nanoTime()
        val time1 = System.nanoTime()
        // On old devices, a failure in platform setup is logged and startup continues.
        if (BuildFlags.isOldDevice) {
            try {
                PlatformSetup.setup()
            } catch (th: Exception) {
                FirebaseLogger.logThrowable(th)
            }
        }
        // Reads the saved stage-clear time into the enum constant's stageTime.
        PrefTimeKey.STAGE_CLEARED.loadStageTime()
        // Main pool of 256 particles, shared with the GL parts; dialogs get separate pools of 260,
        // 10 and 10.
        particles = Particle.constructor(256)
        particleGLParts = ParticleGlParts(ParticleConfigs.config, particles)
        particlesForDialog = Particle.constructor(260)
        particlesForDialogA = Particle.constructor(10)
        particlesForDialogB = Particle.constructor(10)
        // This local Long shadows the particles field, so from here on particles is a timestamp.
        val particles = System.nanoTime()
        // Four threads for four tasks, so all the loads run at the same time.
        val executorService: ExecutorService = Executors.newFixedThreadPool(4)
        // Clearing the caches makes every getter go through the newly submitted Futures.
        mapData = null
        playData = null
        puzzleData = null
        propertyData = null
        mapDataFuture = executorService.submit(MapDataTask())
        playDataFuture = executorService.submit(PlayDataTask())
        puzzleDataFuture = executorService.submit(PuzzleDataTask())
        propertyDataFuture = executorService.submit(PropertyDataTask())
        val asynchronous = System.nanoTime()
        // Each segment is the gap between consecutive timestamps in ms; for example, 30,000,000 ns
        // between uncaughtHandler and loggingInit reads loggingInit:30ms.
        val detail2 = " sideloadCheck:" + (sideloadCheck - start) / 1000000L +
                "ms uncaughtHandler:" + (uncaughtHandler - sideloadCheck) / 1000000L +
                "ms loggingInit:" + (loggingInit - uncaughtHandler) / 1000000L +
                "ms tls12SocketFactory:" + (time1 - loggingInit) / 1000000L +
                "ms particles:" + (particles - time1) / 1000000L +
                "ms asynchronous:" + (asynchronous - particles) / 1000000L + "ms"
        val onCreate1 = (asynchronous - start) / 1000000L
        val onCreate2 = "onCreate END:" + onCreate1 + "ms" + detail2
        info(onCreate2)
        // Startup longer than 5000 ms is reported as an ANRException; for example, 5200 ms is
        // logged but exactly 5000 ms is not.
        if (onCreate1 > 5000L) {
            val msg = "take " + onCreate1 + "ms >5000ms " + onCreate2
            FirebaseLogger.logException(ANRException(msg))
        }
    }

    /**
     * Same scheme, but it returns a non-null PuzzleData, since the loop only exits with a value or
     * by throwing.
     */
    fun getPuzzleData(): PuzzleData {
        if (puzzleData != null) {
            return puzzleData!!
        } else {
            var waitMs = System.nanoTime()
            while (true) {
                try {
                    puzzleData = if (puzzleDataFuture != null) puzzleDataFuture!!.get() else null
                } catch (e: ExecutionException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPuzzleData $e", e)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPuzzleData $e", e)
                }
                if (puzzleData != null) {
                    waitMs = (System.nanoTime() - waitMs) / 1000000L
                    info("PuzzleData wait:" + waitMs + "ms")
                    break
                }
                try {
                    Thread.sleep(50L)
                } catch (e: InterruptedException) {
                    FirebaseIdService.setFatal(true)
                    logInstallTime()
                    throw MyFatalException("getPuzzleData $e", e)
                }
            }
            return puzzleData!!
        }
    }

    /**
     * Each task sleeps waitTimeMs (800 ms on API 19 and below, 400 ms otherwise) before
     * constructing its data object.
     */
    private class PropertyDataTask : Callable<PropertyData> {
        @Throws(Exception::class)
        override fun call(): PropertyData? {
            Thread.sleep(waitTimeMs)
            return PropertyData()
        }
    }

    private class MapDataTask : Callable<MapData> {
        @Throws(Exception::class)
        override fun call(): MapData? {
            Thread.sleep(waitTimeMs)
            return MapData()
        }
    }

    private class PuzzleDataTask : Callable<PuzzleData> {
        @Throws(Exception::class)
        override fun call(): PuzzleData? {
            Thread.sleep(waitTimeMs)
            return PuzzleData()
        }
    }

    private class PlayDataTask : Callable<PlayData> {
        @Throws(Exception::class)
        override fun call(): PlayData? {
            Thread.sleep(waitTimeMs)
            return PlayData()
        }
    }

    class ConsentListener internal constructor(private val consentInformation: ConsentInformation) :
        ConsentInfoUpdateListener {
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            // True when the request comes from the EEA or its location is unknown; in that case
            // logging and ConsentHelper are switched off, otherwise on.
            val status = consentInformation.isRequestLocationInEeaOrUnknown()
            // Any failure while saving or reconfiguring is swallowed, which leaves the earlier
            // logging state in place.
            try {
                Pref.save("PrKDA", status.toString())
                warn("GDPR onConsentInfoUpdated. is In EEA :$status")
                FirebaseLogger.setLoggingEnabled(
                    getInstance(),
                    !status
                )
                ConsentHelper.configure(
                    getInstance(),
                    !status
                )
            } catch (ignored: Exception) {
            }
        }

        /**
         * A failed update only logs a warning; the logging settings stay as they were.
         */
        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            warn("onFailedToUpdateConsentInfo:$errorDescription")
        }
    }

    class CrashHandler internal constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        /**
         * Volatile flag, so a second crash on any thread skips reporting and the toast thread but
         * still reaches the default handler.
         */
        @Volatile
        private var handlingCrash = false

        override fun uncaughtException(thread: Thread, ex: Throwable) {
            try {
                if (!handlingCrash) {
                    handlingCrash = true
                    ErrorReporter.report("Uncaught Exception", ex)
                    CrashReportThread().start()
                }
            } finally {
                // Placed in finally so the previous handler always receives the crash, even if
                // reporting throws.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex)
                }
            }
        }

        /**
         * A toast needs a Looper on the thread that shows it; prepare then loop gives this new
         * thread one and keeps it running so the message can appear.
         */
        internal class CrashReportThread : Thread() {
            override fun run() {
                Looper.prepare()
                ToastHelper
                    .getShared()
                    .show(R.string.app_runtime_exception)
                Looper.loop()
            }
        }
    }

    class LogBridge : LogListener {
        override fun info(message: String) {
            FirebaseLogger.info(message)
        }

        override fun error(error: Throwable) {
            FirebaseLogger.logThrowable(error)
        }

        override fun log(priority: LogPriority, tag: String, message: String) {
            FirebaseLogger.log(priority, tag, message)
        }
    }

    class EventBridge : EventListener {
        override fun track(eventName: String, event: Map<String, String>) {
            EventLogger.log(eventName, event)
        }
    }

    enum class PrefTimeKey(private val prefKey: String) {
        STAGE_CLEARED("PrCK");

        var stageTime: Long = 0
            private set

        /**
         * A missing or unparsable stored value, such as "abc", throws on toLong, and stageTime
         * then falls back to Long.MAX_VALUE.
         */
        fun loadStageTime() {
            val prefTime = Pref.load(prefKey, null)
            var time: Long
            try {
                time = prefTime.toLong()
            } catch (e: Exception) {
                warn("PrefTime loadTime()" + prefKey + " " + ExceptionUtil.describe(e))
                time = Long.MAX_VALUE
            }
            stageTime = time
        }

        /**
         * Stores the time as a decimal string so loadStageTime can parse it back, and updates the
         * cache without reloading.
         */
        fun saveStageTime(time: Long) {
            Pref.save(prefKey, java.lang.Long.toString(time))
            stageTime = time
        }
    }

    companion object {
        /**
         * Set by the init block whenever an Appli is constructed; marked volatile so other threads
         * see the update.
         */
        @Volatile
        private var instance: Appli? = null
        private val logConfig: LogConfig = object : LogConfig {
            override val context: Context? get() = instance
            override fun extraInfo(): String {
                var data = ""
                // Checks hasPropertyData first so building log info never blocks in the
                // getPropertyData wait loop; otherwise it appends the PropertyDataNotReady marker.
                data += if (getInstance().hasPropertyData()) getInstance().getPropertyData()!!
                    .summary() else "|PropertyDataNotReady"
                data +=
                    "|Info.InstallTimeUTC:" + InstallTimeUtil.getInstallTimeUtc(
                        getInstance()
                    )
                val inst = instance
                // A null instance or null info is appended as the text "null" by string
                // concatenation.
                val info = if (inst != null) AppInfoProvider[inst].info else null
                data += info
                return data
            }
        }
        /**
         * Fixed once from the API level when the companion is initialised.
         */
        private val waitTimeMs = if (Build.VERSION.SDK_INT <= 19) 800L else 400L

        private fun info(message: String) {
            FirebaseLogger.log(LogPriority.INFO, "Appli", message)
        }

        private fun warn(message: String) {
            FirebaseLogger.log(LogPriority.WARN, "Appli", message)
        }

        /**
         * Returns the instance set at construction; if there is none yet, it creates a new Appli
         * under the lock, checking twice so concurrent callers create only one.
         */
        @JvmStatic
        fun getInstance(): Appli {
            return instance ?: synchronized(this) {
                instance ?: Appli().also { instance = it }
            }
        }
    }

    /**
     * Publishes this object as the shared instance as soon as it is constructed, before onCreate
     * runs.
     */
    init {
        instance = this
        locale = Locale.getDefault()
    }
}
