/*
 * Keeps one process-wide record of the app's install referrer data. Creating it starts a
 * background fetch that restores the referrer from a preference store when an earlier run cached
 * one. Otherwise it asks the install referrer client, parses the returned string into parameters,
 * caches them and logs them as an analytics event. The IO coroutine and the client callback write
 * the fields, while callers read them through getters, so they can see null or zero until the
 * fetch finishes. The constructor is private, so callers get the instance through getOrCreate.
 */
package installreferrer

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.talderix.nyanberplace.core.AnalyticsEvent
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.talderix.firebase.CrashlyticsLogger
import logging.LogLevel
import sharedpref.PrefStore
import app.util.AppUtils

class InstallReferrerStore private constructor(context: Context) {

    var referrerUrl: String? = null
        private set
    private var utmSource: String? = null
    var utmMedium: String? = null
        private set
    private var utmTerm: String? = null
    private var utmContent: String? = null
    private var utmCampaign: String? = null
    var gclid: String? = null
        private set

    var referrerParams: Map<String, String>? = null
        private set
    var referrerClickTime: Long = 0
        private set
    var appInstallTime: Long = 0
        private set
    var installVersion: String? = null
        private set


    /**
     * The fetch runs on Dispatchers.IO, so the constructor returns before any referrer data is
     * loaded.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            fetchReferrer(context = context)
        }
    }

    private class ReferrerPrefs(context: Context, name: String) : PrefStore(context, name)

    fun describe(): String {
        /**
         * The stored timestamps are in seconds and the formatter receives milliseconds. For
         * example, 1700000000 becomes 1700000000000; before a fetch both stay 0.
         */
        val installTimeFormat = AppUtils.formatUtcDateTimeCompact(appInstallTime * 1000)
        val clickTimeFormat = AppUtils.formatUtcDateTimeCompact(referrerClickTime * 1000)
        return " {referrerUrl:$referrerUrl, appInstallTime:${appInstallTime}($installTimeFormat.UTC), referrerClickTime:${referrerClickTime}($clickTimeFormat.UTC), installVersion:$installVersion }"
    }

    private fun parseReferrer(url: String?) {
        referrerUrl = url

        val params = mutableMapOf<String, String>()
        // The greedy pattern drops everything up to the last "&referrer=". So
        // "a=1&referrer=utm_source=x&gclid=y" leaves "utm_source=x&gclid=y", and a string without
        // that marker is kept whole. Pieces without "=" are skipped, values stay undecoded,
        // "k=b=c" keeps only "b", and a repeated key keeps its last value.
        url?.replace(Regex(".*&referrer="), "")?.split("&")?.forEach {
            val pair = it.split("=")
            if (pair.size > 1) {
                params[pair[0]] = pair[1]
            }
        }
        // When url is null the map is empty rather than null, so referrerParams is null only
        // before the first parse.
        referrerParams = params
        params.forEach {
            // Only these exact keys fill the named fields; every other key stays only in
            // referrerParams.
            when (it.key) {
                "utm_source" -> utmSource = it.value
                "utm_medium" -> utmMedium = it.value
                "utm_term" -> utmTerm = it.value
                "utm_content" -> utmContent = it.value
                "utm_campaign" -> utmCampaign = it.value
                "gclid" -> gclid = it.value
            }
        }
    }

    // Uses the cached referrer if present, otherwise asks the referrer service and caches its answer.
    private fun fetchReferrer(context: Context) {
        try {
            val prefsName = "${context.packageName}_InstallReferrer"
            val prefs = ReferrerPrefs(context, prefsName)

            // The "Local" flag is written only after a successful client fetch, so its presence
            // means the other keys were saved too.
            if (prefs.loadBoolean("Local", false)) {
                parseReferrer(prefs.loadString("ReferrerUrl", null))
                referrerClickTime = prefs.loadLong("ReferrerClickTime", 0)
                appInstallTime = prefs.loadLong("AppInstallTime", 0)
                installVersion = prefs.loadString("InstallVersion", null)
                logInfo("init local" + describe())
            }

            // The client is also queried when the cached URL came back null.
            if (referrerUrl == null) {
                val start = System.nanoTime()

                val referrerClient = InstallReferrerClient.newBuilder(context).build()
                referrerClient.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {

                        // Only code 0 reads data; the other codes just pick a label for the log
                        // line.
                        val status = when (responseCode) {
                            0 -> {
                                try {
                                    // An exception anywhere in this block is reported and the
                                    // status still reads "OK". endConnection is reached only when
                                    // nothing threw.
                                    val response = referrerClient.installReferrer

                                    parseReferrer(response.installReferrer)
                                    referrerClickTime = response.referrerClickTimestampSeconds
                                    appInstallTime = response.installBeginTimestampSeconds
                                    installVersion = response.installVersion

                                    prefs.saveString("ReferrerUrl", referrerUrl)
                                    prefs.saveLong("ReferrerClickTime", referrerClickTime)
                                    prefs.saveLong("AppInstallTime", appInstallTime)
                                    prefs.saveString("InstallVersion", installVersion)
                                    // The flag is saved after the values, so the next start trusts
                                    // the cache only once they were written.
                                    prefs.saveBoolean("Local", true)

                                    // Every parsed parameter is sent, not just the utm ones.
                                    referrerParams?.let {
                                        logReferrerData(it)
                                    }

                                    logInfo("init onInstallReferrerSetupFinished" + describe())
                                    referrerClient.endConnection()
                                } catch (e: Exception) {
                                    CrashlyticsLogger.instance.logException(e)
                                }
                                "OK"
                            }

                            2 -> {
                                "FEATURE_NOT_SUPPORTED"
                            }

                            1 -> {
                                "SERVICE_UNAVAILABLE"
                            }

                            3 -> {
                                "DEVELOPER_ERROR"
                            }

                            -1 -> {
                                "SERVICE_DISCONNECTED"
                            }

                            else -> {
                                // Unlisted codes give a null status, which the log prints as
                                // "null".
                                null
                            }
                        }
                        // Nanoseconds become milliseconds, e.g. 250000000 gives 250.
                        val time = (System.nanoTime() - start) / 1000000
                        logInfo("init onInstallReferrerSetupFinished ${time}ms [$status] responseCode: $responseCode")
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                        logInfo("init onInstallReferrerServiceDisconnected ")
                    }
                })
            }
        } catch (e: Exception) {
            // This catch covers the preferences and client setup. The callback runs later, outside
            // this try.
            CrashlyticsLogger.instance.logException(e)
        }
    }

    companion object {

        @Volatile
        private var instance: InstallReferrerStore? = null

        fun getOrCreate(context: Context): InstallReferrerStore {
            return instance ?: synchronized(this) {
                instance ?: InstallReferrerStore(context).also { instance = it }
            }
        }

        /**
         * The parameters are sent under a fixed event name and echoed as debug text.
         */
        private fun logReferrerData(params: Map<String, String>) {
            val eventName = "APP_InstallReferrerData"
            AnalyticsEvent.Companion.logEvent(eventName, params)
            logDebug("$eventName$params")
        }

        private fun logDebug(message: String) {
            CrashlyticsLogger.instance.log(LogLevel.DEBUG, "InstallReferrer", message)
        }

        private fun logInfo(message: String) {
            CrashlyticsLogger.instance.log(LogLevel.INFO, "InstallReferrer", message)
        }
    }
}
