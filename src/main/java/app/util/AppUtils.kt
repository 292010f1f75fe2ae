/*
 * Groups helpers on one companion object: string truncation and character counting, colour
 * blending and HSV conversion, date, time and duration formatting, stack-trace capture,
 * soft-keyboard and system-bar hiding, and reading and writing whole text files. Several
 * formatters are single SimpleDateFormat instances held by the companion, and methods that take a
 * TimeZone set it on that shared instance before formatting, so the last zone passed stays in
 * effect for the next caller. Both file helpers resolve a relative path under a parent directory
 * through resolveFile. Failures in the enum and UI helpers are reported to CrashlyticsLogger and
 * not thrown.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import com.talderix.firebase.CrashlyticsLogger
import logging.LogLevel
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

abstract class AppUtils {

    companion object Helper {
        /** Java callers reach the companion as `helper`. */
        @JvmField
        val helper: Helper = this

        /**
         * Falls back to "\n" when the system property is absent, so getLineSeparatorText never
         * returns null.
         */
        private val lineSeparator: String = System.getProperty("line.separator") ?: "\n"
        /**
         * Bound to the main looper, so anything posted through getHandler runs on the UI thread
         * whatever thread posts it.
         */
        private val mainHandler: Handler = Handler(Looper.getMainLooper())

        // 使用方式 例如, dateFormat.format(Date(lastModified))
        private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        /**
         * Compact date format
         */
        private val compactDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

        /**
         * Compact date format UTC
         */
        private val utcCompactDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        private val tokyoCompactDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }

        /**
         * Has no fixed zone; currentDateTimeCompact and formatDateTimeCompact each set its zone
         * before formatting, so the zone is whatever the latest caller passed.
         */
        private val dateTimeFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        private val utcDateTimeFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        private val shortDateTimeFormat = SimpleDateFormat("MMdd_HHmm", Locale.US)

        /**
         * Compact time format "HHmmss"
         */
        private val compactTimeFormat = SimpleDateFormat("HHmmss", Locale.US)

        /**
         * Time format include characters, "HH:mm:ss"
         */
        private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        private val utcTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        private val tokyoTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }

        /**
         * Seeded from the wall clock when the companion is first loaded and shared by every
         * caller.
         */
        @JvmField
        val random = Random(System.currentTimeMillis())

        /**
         * Both forward and back slashes become the platform separator, so "logs/a.txt" and
         * "logs\\a.txt" resolve to the same file under parentFile.
         */
        private fun resolveFile(parentFile: File, namePath: String): File =
            File(parentFile, namePath
                .replace("/", File.separator)
                .replace("\\", File.separator))

        @Suppress("SameParameterValue")
        private fun logWarning(msg: String) = CrashlyticsLogger.log(LogLevel.WARN, "Util", msg)

        fun truncate(source: String, length: Int): String =
            truncateWithOptionalEllipsis(source, length, false)

        /**
         * The sign of length is ignored. With the ellipsis, the three dots count toward the limit:
         * "abcdefgh" with length 6 gives "abc...", while a limit of 3 or less cuts without dots.
         */
        @Suppress("SameParameterValue")
        fun truncateWithOptionalEllipsis(source: String,
            length: Int,
            addEllipsis: Boolean): String {
            val len = abs(length)
            return when {
                source.length <= len -> source
                addEllipsis && len > 3 -> source.substring(0, len - 3) + "..."
                else -> source.substring(0, len)
            }
        }

        /**
         * Write or append string to file.
         *
         * @param namePath If name contains folder separator "/", the func will create any missing parent folder.
         */
        @Throws(IOException::class)
        fun writeFile(parentFile: File, namePath: String, text: String, writeOrAppend: Boolean) {
            // Parent folders are created only when the target file does not exist yet, which is
            // what lets a namePath such as "a/b/c.txt" be written into a new folder.
            val file = resolveFile(parentFile, namePath)
            if (!file.exists())
                file.parent?.let { File(it).mkdirs() }
            // True appends to the existing content; false replaces the whole file.
            if (writeOrAppend)
                file.appendText(text)
            else
                if (!writeOrAppend)
                    file.writeText(text)
        }

        /**
         * Adds 1 when the value has a fractional part, then truncates toward zero: 2.3 becomes 3.3
         * and then 3, -2.3 becomes -1.3 and then -1, and 2.0 stays 2.
         */
        fun ceilToLong(value: Double): Long = (value + (value - value.toLong()).let { if (it == 0.0) 0 else 1 }).toLong()

        /**
         * Blends c2 over c1 using the alpha of c2.
         */
        fun blendColors(c1: Int, c2: Int): Int {
            // The alpha of c2 is the weight of c2 and the alpha of c1 is ignored. Color.rgb makes
            // the result opaque. With c2 at alpha 128, ratio is about 0.502, so red 0 under red
            // 255 gives 0.498 × 0 + 0.502 × 255 = 128.
            val ratio = Color.alpha(c2).toDouble() / 255.0
            val inverseRatio = 1.0 - ratio
            val r2 = Color.red(c1).toDouble()
            val g2 = Color.green(c1).toDouble()
            val b2 = Color.blue(c1).toDouble()
            val r1 = Color.red(c2).toDouble()
            val g1 = Color.green(c2).toDouble()
            val b1 = Color.blue(c2).toDouble()
            val r = (inverseRatio * r2 + ratio * r1).toInt()
            val g = (inverseRatio * g2 + ratio * g1).toInt()
            val b = (inverseRatio * b2 + ratio * b1).toInt()
            return Color.rgb(r, g, b)
        }

        /**
         * Converts HSV to RGB. h is in degrees, s and v are in 0..255,
         * the components written to outRgb are in 0..1.
         */
        fun hsvToRgb(h: Int, s: Int, v: Int, outRgb: FloatArray) {
            val c = 255.0f
            // h = 360 wraps to sector 0 like h = 0. A negative h gives a negative sector that no
            // branch matches, and outRgb keeps its old values.
            val hi = floor(h / 60.0).toInt() % 6
            val f = h / 60.0f - floor(h / 60.0).toFloat()
            // p, q and t are rounded on the 0..255 scale before being divided by 255. For h = 90,
            // s = 255, v = 255: sector 1, f = 0.5, p = 0 and q = 128, giving outRgb ≈ (0.502, 1.0,
            // 0.0).
            val p = (v * (1.0f - s / c)).roundToInt()
            val q = (v * (1.0f - s / c * f)).roundToInt()
            val t = (v * (1.0f - s / c * (1.0f - f))).roundToInt()
            when (hi) {
                0 -> {
                    outRgb[0] = v / c
                    outRgb[1] = t / c
                    outRgb[2] = p / c
                }
                1 -> {
                    outRgb[0] = q / c
                    outRgb[1] = v / c
                    outRgb[2] = p / c
                }
                2 -> {
                    outRgb[0] = p / c
                    outRgb[1] = v / c
                    outRgb[2] = t / c
                }
                3 -> {
                    outRgb[0] = p / c
                    outRgb[1] = q / c
                    outRgb[2] = v / c
                }
                4 -> {
                    outRgb[0] = t / c
                    outRgb[1] = p / c
                    outRgb[2] = v / c
                }
                5 -> {
                    outRgb[0] = v / c
                    outRgb[1] = p / c
                    outRgb[2] = q / c
                }
            }
        }

        /**
         * Counts exact matches only, with no case folding; an empty text gives 0.
         */
        fun countChar(text: String, chr: Char): Int {
            val chars = text.toCharArray()
            var count = 0
            for (ch in chars) {
                if (ch == chr) {
                    count++
                }
            }
            return count
        }

        @Throws(ParseException::class)
        fun daysBetween(timeInMillis: Long, timeInMillis2: Long): Long {
            val timeZone = TimeZone.getDefault()
            // Each instant is reduced to its calendar date in the default zone and parsed back as
            // that date's midnight. Time of day is ignored, and the order of the two arguments
            // does not matter because of abs. formatDate also leaves dateFormat set to the default
            // zone, which is the zone parse then uses.
            val date1 = dateFormat.parse(formatDate(timeZone, timeInMillis))
            val date2 = dateFormat.parse(formatDate(timeZone, timeInMillis2))
            if (date1 == null || date2 == null)
                throw ParseException("Date is null", 0)

            val t1 = date1.time
            val t2 = date2.time
            // Across a daylight-saving shift the difference is not a whole number of days, so it
            // is rounded to the nearest day.
            return (abs(t2 - t1) + 1000L * 60 * 60 * 12) / (1000L * 60 * 60 * 24)
        }

        /**
         * Matches on each constant's toString(), not necessarily its name(). A null string returns
         * null without logging. A class without enum constants or an unmatched string is logged
         * and reported before null is returned.
         */
        fun enumFromString(clazz: Class<out Enum<*>>, string: String?): Enum<*>? {
            if (string == null) return null
            val c = clazz.enumConstants
            if (c == null) {
                val msg = "fromString enumConstants is null. $clazz"
                logWarning(msg)
                CrashlyticsLogger.logException(NullPointerException(msg))
                return null
            }
            c.forEach {
                if (it.toString() == string) {
                    return it
                }
            }
            val msg = "fromString can NOT find. $string in $clazz"
            logWarning(msg)
            CrashlyticsLogger.logException(IllegalArgumentException(msg))
            return null
        }

        /**
         * Sets the zone on the shared dateFormat and leaves it there, which daysBetween relies on
         * between its format and parse calls.
         */
        fun formatDate(timeZone: TimeZone, timeInMillis: Long): String {
            dateFormat.timeZone = timeZone
            return dateFormat.format(Date(timeInMillis))
        }

        /**. Including time
         */
        fun formatDateTimeLocal(timeInMillis: Long): String =
            DateFormat
                .getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.getDefault()
                )
                .format(Date(timeInMillis))

        /**
         * @return Format: yyyyMMdd_HHmmss
         */
        fun currentDateTimeCompact(timeZone: TimeZone): String {
            // Reads the clock at call time. For example, the result looks like "20240131_235959"
            // in the given zone.
            dateTimeFormat.timeZone = timeZone
            return dateTimeFormat.format(Date(System.currentTimeMillis()))
        }

        /**
         * @return Format: yyyyMMdd_HHmmss
         */
        fun formatDateTimeCompact(timeZone: TimeZone, timeInMillis: Long): String {
            dateTimeFormat.timeZone = timeZone
            return dateTimeFormat.format(Date(timeInMillis))
        }

        /**
         * @return Format: yyyyMMdd_HHmmss
         */
        fun formatUtcDateTimeCompact(timeInMillis: Long): String {
            return utcDateTimeFormat.format(Date(timeInMillis))
        }

        fun formatLocalDateTimeShort(timeInMillis: Long): String =
            DateFormat
                .getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.SHORT,
                    Locale.getDefault()
                )
                .format(Date(timeInMillis))

        fun currentShortDateTime(timeZone: TimeZone): String {
            shortDateTimeFormat.timeZone = timeZone
            return shortDateTimeFormat.format(Date(System.currentTimeMillis()))
        }

        fun getLineSeparatorText(): String = lineSeparator

        /**
         * A null throwable yields a fixed message instead of throwing. The writer captures the
         * full printed trace, including causes.
         */
        fun stackTraceToString(throwable: Throwable?): String {
            val msg = when (throwable) {
                null -> "throwable is null"
                else -> try {
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    throwable.printStackTrace(pw)
                    pw.flush()
                    sw.toString()
                } catch (e: Exception) {
                    // If printing the trace fails, the result falls back to the throwable's own
                    // text, a line separator and the failure.
                    CrashlyticsLogger.logException(e)
                    "${throwable}${getLineSeparatorText()}${e}"
                }
            }
            return msg
        }

        fun formatUtcTime(timeInMillis: Long): String = utcTimeFormat.format(Date(timeInMillis))

        fun getHandler(): Handler = mainHandler

        /**
         * Uses the window token of the currently focused view. With no focus there is nothing to
         * hide from, so only a warning is logged. Both Exception and Error are caught, so this
         * never throws.
         */
        fun hideSoftKeyboard(activity: Activity) {
            try {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                activity.currentFocus?.let {
                    imm.hideSoftInputFromWindow(
                        it.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } ?: logWarning("hideSoftKey activity.getCurrentFocus() is null.")
            } catch (throwable: Exception) {
                CrashlyticsLogger.logException(throwable)
            } catch (errorException: Error) {
                CrashlyticsLogger.logException(errorException)
            }

        }

        fun hideSystemUi(activity: Activity) {
            try {
                // On API 30 and above the insets controller hides both bar types, and a swipe
                // shows them only transiently. Older versions get the same immersive-sticky effect
                // through the deprecated visibility flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.window.setDecorFitsSystemWindows(false)
                    val windowInsetsController =
                        activity.window.insetsController
                    windowInsetsController?.let {
                        it.hide(WindowInsets.Type.statusBars() or
                                WindowInsets.Type.navigationBars())
                        it.systemBarsBehavior =
                            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    @Suppress("DEPRECATION")
                    activity.window.decorView.systemUiVisibility = (
                            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) )
                }
            } catch (ex: Exception) {
                CrashlyticsLogger.logException(ex)
            } catch (errorException: Error) {
                CrashlyticsLogger.logException(errorException)
            }

        }

        fun formatDuration(timeInMillis: Long): String =
            formatDurationLocale(Locale.US, timeInMillis)

        /**
         * Days are not capped, and the other fields are reduced to their unit. 90061000 ms is
         * 90061 s, which gives d = 1, h = 1, m = 1, s = 1 and "1day-01:01:01". Milliseconds below
         * a second are dropped.
         */
        fun formatDurationLocale(locale: Locale, timeInMillis: Long): String {
            val sec = timeInMillis / 1000
            val s = (sec % 60).toInt()
            val m = (sec % (60 * 60) / 60).toInt()
            val h = (sec % (60 * 60 * 24) / (60 * 60)).toInt()
            val d = (sec / (60 * 60 * 24)).toInt()
            return String.format(locale, "%dday-%02d:%02d:%02d", d, h, m, s)
        }

        fun formatMinutesSeconds(timeInMillis: Long): String =
            formatMinutesSecondsLocale(Locale.US, timeInMillis)

        fun formatMinutesSecondsLocale(
            locale: Locale,
            timeInMillis: Long,
        ): String {
            val sec = timeInMillis / 1000
            val s = (sec % 60).toInt()
            // Minutes are not reduced by hours, so 3725000 ms is 3725 s and formats as "62:05".
            val m = (sec / 60).toInt()
            return String.format(locale, "%02d:%02d", m, s)
        }

        /**
         * Read text from file.
         *
         * @return String text of file.
         */
        @Throws(IOException::class)
        fun readFile(parentFile: File, namePath: String): String {
            // A missing file is reported as FileNotFoundException with the resolved path.
            // Otherwise the whole content is read as UTF-8 into one string, and use closes the
            // reader even if reading fails.
            val file = resolveFile(parentFile, namePath)
            if (file.exists()) {
                val reader = FileInputStream(file).bufferedReader()
                return reader.use { r -> r.readText() }
            } else
                throw FileNotFoundException("file not found: $file")
        }
    }

}
