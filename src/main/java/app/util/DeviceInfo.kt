/*
 * Builds short device, OS and thread descriptions for logs and crash reports, and answers
 * environment questions: consent region, network connectivity, main thread and tablet or phone
 * layout. getDeviceName and describe take the release code name from getVersionCodeName, which
 * scans Build.VERSION_CODES by reflection. The install date comes from the package manager and is
 * formatted by AppUtils in UTC. Lookup failures are reported to CrashlyticsLogger, and fallback
 * text such as "n/a" or an empty string is returned.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Looper
import androidx.annotation.RequiresApi
import com.google.ads.consent.ConsentInformation
import com.talderix.firebase.CrashlyticsLogger
import java.util.Locale

abstract class DeviceInfo {

    companion object Helper {
        /** Java callers reach the companion as `helper`. */
        @JvmField
        val helper: Helper = this

        fun getApiVersionString(): String = "API${Build.VERSION.SDK_INT}"

        fun getDeviceApiString(): String = "${Build.DEVICE} API${Build.VERSION.SDK_INT}"

        /**
         * With a null context, the null is concatenated as the text "null", giving for example
         * "<device> API30.null".
         */
        fun getDeviceDescription(context: Context?): String =
            getDeviceApiString() + "." + if (context != null) getFirstInstallDate(context) else null

        fun getDeviceName(): String {
            val s = getVersionCodeName()
            // A code name longer than one letter is title-cased, so "TIRAMISU" becomes "Tiramisu",
            // while a single letter such as "R" stays as it is. An empty name leaves only the
            // device.
            val versionName = if (1 < s.length) s[0].titlecaseChar() + s.substring(1).lowercase(Locale.US) else s
            return if (versionName.isNotEmpty())
                "${Build.DEVICE} $versionName"
            else
                Build.DEVICE
        }

        /**
         * Returns the first-install instant as UTC "yyyyMMdd_HHmmss", or "n/a" when package info
         * is missing or the lookup throws.
         */
        fun getFirstInstallDate(context: Context): String {
            val v = "n/a"
            try {
                val packageInfo = getPackageInfo(context)
                if (packageInfo != null) {
                    val utcTime = packageInfo.firstInstallTime
                    return AppUtils.formatUtcDateTimeCompact(utcTime)
                }
                CrashlyticsLogger.logException(NullPointerException("packageInfo: null"))
            } catch (e: Exception) {
                CrashlyticsLogger.logException(e)
            }
            return v
        }

        @Suppress("deprecation")
        private fun getPackageInfo(context: Context): PackageInfo? =
            context.packageManager.getPackageInfo(context.packageName,
                PackageManager.GET_META_DATA)

        fun getThreadName(): String = Thread.currentThread().toString()

        /** Device and thread in one line, for log and crash reports. */
        fun describe(): String = "${getDeviceName()} API${Build.VERSION.SDK_INT} ${getThreadName()} main:${isMainThread()}"

        /** Whether the privacy consent is needed by default: in the EEA or where unknown. */
        fun needsConsent(context: Context): Boolean =
            ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown

        fun getVersionCodeName(): String {
            // Returns the first static field, in reflection order, whose value equals the running
            // SDK_INT, or an empty string when none matches or the scan fails.
            val versionCodes = Build.VERSION_CODES::class.java.declaredFields
            try {
                versionCodes
                    .forEach {
                        if (!java.lang.reflect.Modifier.isStatic(it.modifiers)) return@forEach
                        it.isAccessible = true
                        val codeObj = it.get(Build.VERSION_CODES::class.java)
                        if (codeObj != null) {
                            // Each field value is compared as text parsed to Int; a field that is
                            // not a static number ends the scan in the catch below.
                            if (Build.VERSION.SDK_INT == codeObj.toString().toInt()) {
                                return it.name
                            }
                        }
                    }
            } catch (e: Exception) {
                CrashlyticsLogger.logException(e)
            }
            return ""
        }

        fun isMainThread(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                Looper.getMainLooper().isCurrentThread
            else Thread.currentThread() == Looper.getMainLooper().thread

        /**
         * API 23 and above use network capabilities; older versions use the deprecated NetworkInfo
         * connected flag.
         */
        fun isNetworkConnected(context: Context): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                isNetworkConnectedForModern(context)
            else
                isNetworkConnectedForLegacy(context)

        private fun isNetworkConnectedForLegacy(context: Context): Boolean {
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            val networkInfo = connManager.activeNetworkInfo
            @Suppress("DEPRECATION")
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * 判斷網路
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun isNetworkConnectedForModern(context: Context): Boolean {
            val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = conn.activeNetwork
            val networkCapabilities = conn.getNetworkCapabilities(network)
            // Only cellular, Wi-Fi and VPN transports count as connected. No active network gives
            // null capabilities and therefore false.
            return networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        }

        /**
         * A device with a smallest width of at least 600 dp counts as a tablet, and only a tablet
         * in landscape gets false. Every phone, and a tablet in portrait, gets true.
         */
        fun isPhoneLayout(context: Context): Boolean =
            !isTablet(context) || context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        fun isTablet(context: Context): Boolean =
            context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
