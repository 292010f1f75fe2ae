/*
 * Holds the one application object and creates its shared data objects only when first asked for.
 * The init block stores the instance in the companion so static callers can reach it, and each
 * lazy getter logs how long its build took and records a non-fatal throwable if that build ran on
 * the main thread. onCreate replaces the default uncaught-exception handler with one that chains
 * to the previous handler, sets up crash logging with a diagnostic-info provider, and reports how
 * long startup took. initConsent and initServices are public entry points that onCreate itself
 * does not call.
 */
package com.talderix.nyanberplace.core

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Log
import alpha.AlphaTools
import build.BuildFlags
import com.talderix.firebase.AnrWatchdog
import com.talderix.firebase.CrashlyticsLogger
import com.talderix.firebase.TokenPrefs
import com.talderix.nyanberplace.R
import com.talderix.nyanberplace.property.PropertyData
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import app.config.RemoteConfig
import app.debug.DebugTools
import app.debug.PlayDataManager
import app.tutorial.PlayData
import app.tutorial.PuzzleData
import app.gameservices.GameServicesPrefs
import installreferrer.InstallReferrerStore
import java.util.Locale
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libs.LibsListener
import logging.LogLevel
import app.game.menu.MapData
import provider.ContextProvider
import app.screens.ReviewChoice.ReviewPrefs
import app.game.Notifier
import app.util.AppUtils
import app.util.DeviceInfo

// Application context for the whole life of the application.
class App: Application() {

    /**
     * Only stored and returned through setCallbacks and getCallbacks; this class never reads the
     * pair's contents, and it stays null until set.
     */
    private var callbacks: Pair<Int, Int>? = null

    /**
     * Each of these four fields is null until its getter first runs, and later calls return the
     * cached object. propertyData is also read null-safely by getDiagnosticInfo, so diagnostics
     * show NotReady until getPropertyData has run.
     */
    private var propertyData: PropertyData? = null
    private var playData: PlayData? = null
    private var puzzleData: PuzzleData? = null
    private var mapData: MapData? = null
    /**
     * Captured once during construction, with ROOT as the fallback; later changes to the default
     * locale do not affect the CountryCode and LanguageCode sent in the APP_Init report.
     */
    private val locale: Locale = Locale.getDefault() ?: Locale.ROOT

    companion object {

        /**
         * Reading this before the init block has run throws UninitializedPropertyAccessException,
         * which is the failure getInstanceOrThrow passes on.
         */
        private lateinit var INSTANCE: App

        /**
         * Set when the companion loads, which is no later than the init block's write to INSTANCE,
         * so both start times come before onCreate.
         */
        private val startMillis = System.currentTimeMillis()

        /**
         * Monotonic clock used for every startup interval; startMillis is wall-clock time and is
         * only exposed through getStartMillis.
         */
        private val startNanos = System.nanoTime()

        fun getStartMillis() = startMillis

        @JvmStatic
        fun getInstanceOrThrow() : App {
            return INSTANCE
        }

        private fun writeInfo(x: String) {
            CrashlyticsLogger.log(LogLevel.INFO, "App", x)
        }

        private fun writeWarn(x: String) {
            CrashlyticsLogger.log(LogLevel.WARN, "App", x)
        }

        /**
         * Writes straight to Android's Log rather than through CrashlyticsLogger; the returned int
         * is ignored by its only caller.
         */
        private fun writeWtf(x: String) : Int{
            return Log.wtf("[AppLog]", x)
        }

        // getter for possibly uninitialized INSTANCE
        // NOTE: please pass caller class name as "from" for debugging
        fun getInstanceIfInitialized(from: String) : App? {
            // Instead of throwing, an uninitialized instance is reported as a recorded throwable
            // that carries the caller's tag, and null is returned.
            if (::INSTANCE.isInitialized) return INSTANCE
            CrashlyticsLogger.recordThrowable(Exception("getInstanceIfInitialized from-$from app:null"))
            return null
        }
    }

    /**
     * Elapsed time is whole milliseconds from integer division, so 2_500_000 ns logs as 2ms. The
     * main-thread check runs after the build, so the object is still created and returned; the
     * check only reports.
     */
    fun getPlayData() : PlayData {
        if (playData != null) return playData!!
        val t1 = System.nanoTime()
        playData = PlayData()
        val elapsed = ((System.nanoTime() - t1) / 1_000_000L)
        val deviceInfo = DeviceInfo.helper
        writeInfo("PlayData init await:${elapsed}ms ${deviceInfo.getThreadName()}")
        if (deviceInfo.isMainThread()) {
            CrashlyticsLogger.recordThrowable(IllegalAccessException("App.playData init await is called in MainThread:${deviceInfo.getThreadName()}"))
        }
        return playData!!
    }

    /**
     * The only lazy object built with this application as its constructor argument.
     */
    fun getPropertyData() : PropertyData {
        if (propertyData != null) return propertyData!!
        val t1 = System.nanoTime()
        propertyData = PropertyData(this)
        val elapsed = ((System.nanoTime() - t1) / 1_000_000L)
        val deviceInfo = DeviceInfo.helper
        writeInfo("PropertyData init await:${elapsed}ms ${deviceInfo.getThreadName()}")
        if (deviceInfo.isMainThread()) {
            CrashlyticsLogger.recordThrowable(IllegalAccessException("App.propertyData init await is called in MainThread:${deviceInfo.getThreadName()}"))
        }
        return propertyData!!
    }

    fun getPuzzleData() : PuzzleData {
        if (puzzleData == null) {
            val t1 = System.nanoTime()
            puzzleData = PuzzleData()
            val elapsed = ((System.nanoTime() - t1) / 1_000_000L)
            val deviceInfo = DeviceInfo.helper
            writeInfo("PuzzleData init await:${elapsed}ms ${deviceInfo.getThreadName()}")
            if (deviceInfo.isMainThread()) {
                CrashlyticsLogger.recordThrowable(IllegalAccessException("App.puzzleData init await is called in MainThread:${deviceInfo.getThreadName()}"))
            }
        }
        return puzzleData!!
    }

    /**
     * Calls getPlayData first, so a first call may build both objects, and the logged time then
     * includes the PlayData build.
     */
    fun getMapData() : MapData {
        if (mapData != null) return mapData!!
        val t1 = System.nanoTime()
        mapData = createMapData(getPlayData())
        val elapsed = ((System.nanoTime() - t1) / 1_000_000L)
        val deviceInfo = DeviceInfo.helper
        writeInfo("MapData init await:${elapsed}ms ${deviceInfo.getThreadName()}")
        if (deviceInfo.isMainThread()) {
            CrashlyticsLogger.recordThrowable(IllegalAccessException("App.mapData init await is called in MainThread:${deviceInfo.getThreadName()}"))
        }
        return mapData!!
    }

    /**
     * Runs during construction, before onCreate, so INSTANCE is set before any lifecycle callback.
     */
    init {
        INSTANCE = this
    }

    /**
     * InterruptedException and ExecutionException are wrapped in a plain Exception; any other
     * exception from the constructor passes through unchanged.
     */
    private fun createMapData(c: PlayData) : MapData {
        try {
            return MapData(c)
        } catch(e: InterruptedException) {
            throw Exception(e)
        } catch(e: ExecutionException) {
            throw Exception(e)
        }
    }

    fun getCallbacks(): Pair<Int, Int>? {
        return callbacks
    }

    fun initConsent() {
        // GDPR check...
        val consentInformation = ConsentInformation.getInstance(this)

        // In alpha builds, test devices come from a comma-separated remote config string, so "a,b"
        // becomes two IDs. The EEA debug geography is forced so the consent path can be tested.
        if (BuildFlags.isAlpha) {
            val myConsentId = PlayDataManager.getConsentId(this)
            writeWarn("myConsentId:$myConsentId")

            PlayDataManager.setConsentTestDevices(consentInformation, RemoteConfig.getInstance(this)
                .getString(RemoteConfig.messageShowDeviceToken).split(",".toRegex()).toTypedArray())
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        }

        // Crash reporting is turned on only when the request location is known and outside the
        // EEA; in the EEA or when unknown it is turned off. Any exception is swallowed so that
        // nothing is thrown back into the consent library.
        class ConsentUpdateListener(private val information: ConsentInformation): ConsentInfoUpdateListener {

            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                val isInEeaOrUnknown = information.isRequestLocationInEeaOrUnknown
                try {
                    writeWarn("GDPR onConsentInfoUpdated. is In EEA :$isInEeaOrUnknown")
                    CrashlyticsLogger.setCrashlyticsEnabled(INSTANCE, !isInEeaOrUnknown)
                } catch (e: Exception) {
                }
            }

            /**
             * On failure the crash reporting setting is left unchanged; the failure is only
             * logged.
             */
            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                writeWarn("onFailedToUpdateConsentInfo:$errorDescription")
            }
        }

        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(publisherIds, ConsentUpdateListener(consentInformation))
    }

    /**
     * Each call creates or fetches a singleton with this context, and the results are thrown away.
     * Pref.get is also started on a background coroutine in onCreate.
     */
    fun initServices() {
        Pref.get(this)
        PropertyData.PropertyPrefs.get(this)
        ReviewPrefs.getInstance()
        TokenPrefs.Companion.get(this)
        // A typed local: in Kotlin a qualified X.Companion.f() looks in the nested class, not the field
        val gameServicesPrefs: GameServicesPrefs.Companion = GameServicesPrefs.Companion
        gameServicesPrefs.getOrCreate(this)
        RemoteConfig.getInstance(this)
    }

    fun setCallbacks(m: Pair<Int, Int>?) {
        callbacks = m
    }

    override fun onCreate() {
        val t0 = System.nanoTime()
        super.onCreate()
        // Started here, not in the constructor: the base context is attached only after it.
        InstallReferrerStore.getOrCreate(this)

        // Started on a background dispatcher so onCreate does not wait for it; the job is not
        // kept.
        CoroutineScope(Dispatchers.Default).launch {
           Pref.get(this@App)
        }
        val t1 = System.nanoTime()

        class UncaughtHandler(private val handler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
            // Set by the first uncaught exception, so later ones skip logging and the message but
            // still reach the previous handler.
            @Volatile private var handling = false
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                try {
                    if (!handling) {
                        handling = true
                        val s1 = "Uncaught Exception"
                        CrashlyticsLogger.logException(s1, ex)
                        CoroutineScope(Dispatchers.Default).launch {
                            // a Looper is prepared so the message can be shown from this background thread
                            Looper.prepare()
                            Notifier.getInstance().showMessage(INSTANCE, R.string.Message_CrashWarn)
                            Looper.loop()
                        }
                    }
                } finally {
                    // The finally block passes every exception on to the handler that was
                    // installed before, if there was one, even when logging or launching fails.
                    handler?.uncaughtException(thread, ex)
                }
            }
        }

        // Captured before the replacement so UncaughtHandler can chain to it.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        val myUncaughtHandler = UncaughtHandler(defaultHandler)
        Thread.setDefaultUncaughtExceptionHandler(myUncaughtHandler)
        // Alpha is checked first, so a build with both flags set reports ALPHA.
        val buildType = when {
            BuildFlags.isAlpha -> {
                CrashlyticsLogger.BuildType.ALPHA
            }
            BuildFlags.isBeta -> {
                CrashlyticsLogger.BuildType.BETA
            }
            else -> CrashlyticsLogger.BuildType.RELEASE
        }
        val contextProvider = object : ContextProvider {
            override fun getContext(): Context {
                return applicationContext
            }

            override fun getDiagnosticInfo(): String {
                // A stored 0 counts as never saved and shows "n/a"; any other value is shown in
                // local date-time form.
                val savedTimeMillis = PropertyData.PropertyPrefs.get(getContext())
                    .loadLong(PropertyData.PropertyPrefs.PrefKey.SavedTimeMillis.name, 0L)
                val savedTimePrettyMillis = when (savedTimeMillis) {
                    0L -> "n/a"
                    else -> AppUtils.helper.formatDateTimeLocal(savedTimeMillis)
                }
                // propertyData is read directly, not through getPropertyData, so building
                // diagnostics never triggers the lazy build.
                return "${propertyData?.describeState() ?: "|PropertyData:NotReady"}|Info.InstallTimeUTC:" +
                        "${DeviceInfo.helper.getFirstInstallDate(applicationContext)}${InstallReferrerStore.getOrCreate(
                            applicationContext).describe()} passwordIs2082:${propertyData?.passwordIs2082} " +
                        "2082FixedDate:$savedTimePrettyMillis"
            }
        }

        class LibsEventSender : LibsListener {
            override fun onLibsEvent(libsEvent: String, params: Map<String, Any>) {
                // Every parameter value is turned into its toString form, so 5 becomes "5".
                AnalyticsEvent.Companion.logEvent(libsEvent, params.mapValues { it.value.toString() })
            }
        }

        val libsEventSender = LibsEventSender()
        // 3014 is the same literal sent as AppVer below.
        CrashlyticsLogger.initLogging(buildType, 3014, contextProvider, libsListener = libsEventSender)
        val t2 = System.nanoTime()
        if (BuildFlags.isAlpha) {
            AlphaTools.start()
        }
        if (BuildFlags.isDebug) {
            // A failing DebugTools.init is recorded as non-fatal so that startup goes on.
            try { DebugTools.init() } catch(e: Exception) { CrashlyticsLogger.recordNonFatal(e) }
        }
        val appServicesReportParams = mutableMapOf<String, String>(
            "API" to DeviceInfo.helper.getApiVersionString(),
            "AppVer" to "3014",
            "CountryCode" to locale.country,
            "LanguageCode" to locale.language)
        AnalyticsEvent.APP_Init.track(appServicesReportParams)
        writeWtf("--- $packageName buildType:$buildType $appServicesReportParams ---")

        val t3 = System.nanoTime()
        // For example, t0 - startNanos = 120_000_000 ns gives preOnCreate 120ms; bootMillis spans
        // from the companion load to this point.
        val preOnCreate = ((t0 - startNanos) / 1_000_000L)
        val onCreate = ((t1 - t0) / 1_000_000L)
        val init = ((t2 - t1) / 1_000_000L)
        val bootMillis = ((t3 - startNanos) / 1_000_000L)
        val reportMsg = " preOnCreate:${preOnCreate}ms superOnCreate:${onCreate}ms initLogging:" +
                "${init}ms create:${((t3 - t2) / 1_000_000L)}ms"
        writeInfo("onCreate END bootUp:$bootMillis" + "ms" + reportMsg)
        // Receives the total boot time together with the same phase breakdown that was logged
        // above.
        AnrWatchdog.instance.reportIfSlow(App::class.java, bootMillis, "onCreate END bootUp:${bootMillis}ms$reportMsg")
    }
}
