/*
 * Sends user feedback about the app to a server from a background coroutine, with a mail-app
 * fallback. submit2 gathers the feedback text, device details, a random identifier and a messaging
 * token, then logs and reports them. It then starts one JSON request it does not wait for. When
 * the flag asks for it, it also sends a second request that carries the address and waits for the
 * reply. Only if that second request fails does it switch to the main thread and open a mail
 * composer through sendViaEmail and sendEmailIntent, then pass the outcome to onResult on the main
 * thread.
 */
package app.inquiry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.util.AppUtils
import com.talderix.nyanberplace.R
import app.game.Notifier
import logging.LogLevel
import com.talderix.FirebaseLog
import com.talderix.FirebaseToken
import com.talderix.MyException
import com.talderix.firebase.AnrWatchdog
import com.talderix.firebase.CrashlyticsLogger
import com.talderix.firebase.FirebaseIdService
import network.FeedbackRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

abstract class InquiryReporter {

    companion object {

        /**
         * Returns false without starting anything when no installed app handles the mailto intent,
         * or when building or starting the intent throws; it returns true only after startActivity
         * returns. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
         */
        private fun sendEmailIntent(context: Context, emails: Array<String>, subject: String, body: String): Boolean {
            try {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:")
                    putExtra(Intent.EXTRA_EMAIL, emails)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, body)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                // Checking resolution first means a device with no mail app gets a logged false
                // instead of an ActivityNotFoundException.
                if (intent.resolveActivity(context.packageManager) == null) {
                    logInfo("composeEmail() intent.resolveActivity is null.")
                    return false
                }
                context.startActivity(intent)
            } catch (ex: Exception) {
                logInfo("composeEmail() ${AppUtils.stackTraceToString(ex)}")
                return false
            }

            return true
        }

        private fun logInfo(message: String) {
            CrashlyticsLogger.logger.log(LogLevel.INFO, "Inquiry", message)
        }
        private fun logWarning(message: String) {
            CrashlyticsLogger.logger.logVerbose("Inquiry", message)
        }

        /**
         * Appends the API level, manufacturer and device to the text and opens the composer. On
         * success it records the final text as an event; on failure it shows the inquiry-failure
         * notice and reports an exception. submit2 calls it on the main thread.
         */
        private fun sendViaEmail(context: Context, caller: String, uuid: String, contents: String) {
            // Declared outside the try so the token and failure report below still carry text,
            // keeping the bare contents if the append throws.
            var message2 = contents
            val success = try {
                val emails = arrayOf("support@vendor.example")
                // The subject carries the caller and the same identifier sent in the JSON, so a
                // mail can be matched with the server record.
                val subject = "InquiryNo:A_NYP1.3014.$caller.$uuid"
                message2 = contents + AppUtils.getLineSeparatorText() + AppUtils.getLineSeparatorText() +
                        "Build.API : " + Build.VERSION.SDK_INT + AppUtils.getLineSeparatorText() +
                        "Build.MANUFACTURER : " + Build.MANUFACTURER + AppUtils.getLineSeparatorText() +
                        "Build.DEVICE : " + Build.DEVICE + AppUtils.getLineSeparatorText()

                logWarning(subject)
                logWarning(message2)
                sendEmailIntent(context, emails, subject, message2)
            } catch (ex: Exception) {
                logWarning("viaEmail() ${AppUtils.stackTraceToString(ex)}")
                false
            }

            // The token is built in both outcomes, but only the success path records it as an
            // event.
            val token = FirebaseToken("send email intent End. $message2")
            logWarning(token.describe())
            if (success) {
                CrashlyticsLogger.logger.recordEvent(token)
            } else {
                Notifier.getInstance().notifyProgress(R.string.inq_failure)
                val ex = MyException("email intent failure. (CouldN'T start mailer) : $message2")
                CrashlyticsLogger.logger.report(ex)
            }
        }

        /**
         * FeedbackRequestでフィードバックを非同期に送信する。
         * メール送信指定時はメールアドレス付きで再送し、失敗した場合はメールでの送信を依頼する。
         * 結果(true: 送信済み)はメインスレッドでonResultに渡す。
         */
        fun submit2(activity: Activity, submit2ServerFlag: Boolean, emailAddress: String,
                    caller: String, contentsAppend: String, feedback: String,
                    onResult: (Boolean) -> Unit) = CoroutineScope(Dispatchers.IO).launch {
            // Start time in nanoseconds; the elapsed time is taken after the second request and
            // handed to the slow-call watchdog.
            val rt = System.nanoTime()

            // Zero-padded twelve-digit form of the absolute hash of a random UUID, e.g. a hash of
            // -4521 gives 000000004521; both requests and the email subject reuse it.
            val uuid = String.format(Locale.US, "%012d", abs(UUID.randomUUID().hashCode()))
            val contents = contentsAppend + SystemUtils.getMemory(activity).summary()
            // The feedback is quoted and placed after the diagnostics and a line separator; only
            // the email fallback uses this combined text, while the JSON keeps contents and
            // feedback as separate fields.
            val feedbackText = contents + AppUtils.getLineSeparatorText() + '"'.toString() + feedback + '"'.toString()
            // Fetched once before either request, so both JSON bodies carry the same token.
            val token = FirebaseIdService.Companion.getOrFetchToken(activity)

            val diagMsg = "byEmail: $submit2ServerFlag Feedback: $feedbackText"
            val fbt = FirebaseToken(diagMsg)
            logWarning(diagMsg)
            logWarning(fbt.describe())
            // Reported unconditionally, so every submission leaves a record even if every request
            // fails.
            CrashlyticsLogger.logger.report(fbt)


            // 入力項目
            // - appID
            // - callerCode
            // - api level
            // - device
            // - codeMessage
            // - feedback
            // - token
            // - uuid
            // - byEmail ... true or false

            CoroutineScope(Dispatchers.IO).launch {
                // This block runs in its own scope that the rest of submit2 does not await, so its
                // outcome never changes success or onResult; failures are only reported.
                val json0 = JSONObject()
                try {
                    json0.put("appID", "A_NYP1.3014")
                    json0.put("callerCode", caller)
                    json0.put("api", Build.VERSION.SDK_INT)
                    json0.put("device", Build.MANUFACTURER + " : " + Build.DEVICE)
                    json0.put("codeMessage", contents)
                    json0.put("feedback", feedback)
                    json0.put("token", token)
                    json0.put("uuid", uuid)
                    json0.put("byEmail", submit2ServerFlag)
                } catch (jse: JSONException) {
                    // After a JSONException the object may be partly filled, and the request below
                    // is still sent with it.
                    CrashlyticsLogger.logger.report(jse)
                }

                val feedbackRequest0 = FeedbackRequest(
                    "https://www.vendor.example/apps/module/feedback.php", json0)
                try {
                    val res = feedbackRequest0.send()
                    // The response is compared as text against "200"; any other value is reported
                    // along with the full JSON.
                    if ("200" != res) {
                        CrashlyticsLogger.logger.report(FirebaseLog("response: $res / json: $json0"))
                    }
                } catch (ex: Exception) {
                    CrashlyticsLogger.logger.report(ex)
                }
            }

            // Stays false when no second request is made and when that request gets anything but
            // "200" or throws.
            var success = false
            // This request runs on the IO thread after the one above; the elapsed time is
            // measured below and reported if slow.
            if (submit2ServerFlag) {
                val json = JSONObject()
                try {
                    json.put("appID", "A_NYP1.3014")
                    json.put("callerCode", caller)
                    json.put("api", Build.VERSION.SDK_INT)
                    json.put("device", Build.MANUFACTURER + " : " + Build.DEVICE)
                    json.put("codeMessage", contents)
                    json.put("feedback", feedback)
                    json.put("token", token)
                    json.put("uuid", uuid)
                    // This request always sends byEmail as true and adds emailAddress, unlike the
                    // first request, which sends the flag as given.
                    json.put("byEmail", true)
                    json.put("emailAddress", emailAddress)
                } catch (jse: JSONException) {
                    logWarning(diagMsg)
                    logWarning(fbt.describe())
                    CrashlyticsLogger.logger.report(jse)
                }

                val feedbackRequest = FeedbackRequest(
                    "https://www.vendor.example/apps/module/feedback.php", json)
                try {
                    val res = feedbackRequest.send()
                    // Only an exact "200" reply counts as delivered; any other reply or an
                    // exception leaves success false.
                    success = "200" == res
                    if (!success) {
                        logWarning(diagMsg)
                        logWarning(fbt.describe())
                        CrashlyticsLogger.logger.report(FirebaseLog("response: $res / json: $json"))
                    }
                } catch (ex: Exception) {
                    logWarning(diagMsg)
                    logWarning(fbt.describe())
                    logWarning("json: $json")
                    CrashlyticsLogger.logger.report(ex)
                }
            }

            // Nanoseconds to milliseconds by truncating division, e.g. 2,500,000,000 ns gives 2500
            // ms.
            val ot: Long = (System.nanoTime()-rt) / 1000000L
            val msg = "submit() END:${ot}ms"
            logInfo(msg)
            AnrWatchdog.instance.reportIfSlow(InquiryReporter::class.java, ot, msg)

            // The email fallback runs only when an email send was requested and this second
            // request failed; without the request the call counts as success even if the
            // first send later fails.
            val submitted = if (success || !submit2ServerFlag) { // true if the server accepted it or email was not requested.
                true
            } else {
                // sendViaEmail starts an activity and shows a notice, so it runs on the main
                // thread; submitted stays false even if the composer opens, because the server did
                // not accept the feedback.
                withContext(Dispatchers.Main) { sendViaEmail(activity, caller, uuid, feedbackText) } // send via email
                false
            }
            // The callback always runs on the main thread, and only after any email fallback has
            // returned.
            withContext(Dispatchers.Main) { onResult(submitted) }
        }
    }
}
