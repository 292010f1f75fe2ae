/*
 * Blocking HTTP helpers that open one HttpURLConnection per call, set 20-second connect and read
 * timeouts, and return the whole response body as a String. The two GET helpers differ only in the
 * optional Basic Authorization header, while postJson sends a JSON object's text as the body. Any
 * status other than 200 raises IOException, and every call disconnects in a finally block whether
 * it returns or throws.
 */
package http

import android.util.Base64
import org.json.JSONObject
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

abstract class HttpRequests {

    /**
     * The companion is named Requester, so callers use HttpRequests.fetch(...) with no instance of
     * the abstract class.
     */
    companion object Requester {

        @Throws(IOException::class)
        fun fetch(uri: String): String {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(uri)
                connection = url.openConnection() as HttpURLConnection
                connection.readTimeout = 20000
                connection.connectTimeout = 20000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()
                val responseCode = connection.responseCode
                // Only 200 passes, so a 201 or 204 success also throws here.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("Response code: $responseCode")
                }
                // readText loads the whole body into memory, decoded as UTF-8 by Kotlin's default
                // bufferedReader.
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                return text
            } finally {
                // Runs even when the status check throws, so the connection is released on every
                // path.
                connection?.disconnect()
            }
        }

        @Throws(IOException::class)
        fun fetchWithBasicAuth(uri: String, user: String, pass: String): String {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(uri)
                connection = url.openConnection() as HttpURLConnection
                // User and password are joined with a colon, then Base64-encoded; for "a" and "b"
                // this gives "Basic YTpi". NO_WRAP keeps a newline out of the header value.
                val basicAuth = "Basic " + Base64.encodeToString((user + ":" + pass).toByteArray(), Base64.NO_WRAP)
                connection.setRequestProperty("Authorization", basicAuth)
                connection.readTimeout = 20000
                connection.connectTimeout = 20000
                connection.requestMethod = "GET"
                connection.doInput = true
                connection.connect()
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("Response code: $responseCode")
                }
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                return text
            } finally {
                connection?.disconnect()
            }
        }

        @Throws(IOException::class)
        fun postJson(url: String, jsonObject: JSONObject): String {
            var restEndpoint: URL
            var connection: HttpURLConnection? = null
            // The body bytes are built before connecting, so their count is known for the
            // fixed-length mode below.
            var jsonString = jsonObject.toString()
            var postDataBytes = jsonString.toByteArray()
            try {
                restEndpoint = URL(url)
                connection = restEndpoint.openConnection() as HttpURLConnection
                connection.readTimeout = 20000
                connection.connectTimeout = 20000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                // The length is the UTF-8 byte count, not the character count, so non-ASCII text
                // still matches the Content-Length sent.
                connection.setFixedLengthStreamingMode(postDataBytes.size)
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.connect()
                val outputStream = connection.outputStream
                val dataOS = DataOutputStream(outputStream)
                // use closes the stream once the body is written, before the response code is
                // read.
                dataOS.use {
                    dataOS.write(postDataBytes)
                    dataOS.flush()
                }
                val responseCode = connection.responseCode
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("Response code: $responseCode")
                }
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                return text
            } finally {
                connection?.disconnect()
            }
        }
    }


}
