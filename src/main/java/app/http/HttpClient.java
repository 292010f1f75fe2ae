/*
 * Sends blocking HTTPS requests and returns the response body as UTF-8 text, through a single
 * static Companion instance. Its three methods share one pattern: open the URL, give up with an
 * IOException unless it is an HTTPS connection, set 20-second timeouts, send, demand status 200,
 * read the whole body, and in a finally block close the input stream and disconnect. Every
 * failure, checked or not, leaves through sneakyThrow, so callers see the original exception even
 * though no method declares it.
 */
package app.http;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * Has no state or members of its own; all requests go through Companion.
 */
public abstract class HttpClient {

    public static final class HttpCompanion {
        /**
         * GETs the URL and returns the full body; a plain http URL yields a non-HTTPS connection
         * and so ends in the "Cannot open connection." IOException.
         */
        public final String fetchText(String url) {
            try {
                HttpsURLConnection connection = null;
                try {
                    var urlConnection = new URL(url).openConnection();
                    if (urlConnection instanceof HttpsURLConnection) {
                        connection = (HttpsURLConnection) urlConnection;
                    }

                    if (connection != null) {
                        // Milliseconds, applied to both connecting and each read, so a stalled
                        // server fails after 20 seconds per phase.
                        final int TIMEOUT = 20000;

                        connection.setReadTimeout(TIMEOUT);
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.setUseCaches(false);

                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        // Any status other than 200, including other 2xx codes such as 204, is
                        // treated as a failure.
                        if (responseCode != HttpsURLConnection.HTTP_OK) {
                            throw new IOException("HTTP error code: " + responseCode);
                        }

                        var reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8), 8192);
                        String buffer;
                        try {
                            buffer = TextStreamsKt.readText(reader);
                        } catch (Throwable t) {
                            // Closes the reader and attaches any close failure as suppressed to t,
                            // so the read error is the one rethrown.
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(reader, null);

                        // A null body falls through to the same "Cannot open connection."
                        // exception as a non-HTTPS URL.
                        if (buffer != null) {
                            return buffer;
                        }
                    }
                    throw new IOException("Cannot open connection.");
                } finally {
                    if (connection != null) {
                        try {
                            // The stream is fetched again only to close it; when that fetch
                            // throws, as it can after an error status, the IOException is dropped
                            // so disconnect below still runs.
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException ignored) {
                        } finally {
                            connection.disconnect();
                        }
                    }
                }
            } catch (Throwable e) {
                // Declared to return RuntimeException so this line compiles as a throw, but
                // sneakyThrow itself throws e unchanged.
                throw sneakyThrow(e);
            }
        }

        /**
         * Same GET flow as fetchText with an Authorization header added before connecting, since
         * request properties cannot be set once the connection is open.
         */
        public final String fetchWithBasicAuth(String url, String user, String pass) {
            try {
                HttpsURLConnection connection = null;
                try {
                    var urlConnection = new URL(url).openConnection();
                    if (urlConnection instanceof HttpsURLConnection) {
                        connection = (HttpsURLConnection) urlConnection;
                    }

                    if (connection != null) {
                        String auth = user + ":" + pass;
                        byte[] authBytes = auth.getBytes(Charsets.UTF_8);
                        // NO_WRAP keeps the encoded value on one line, as a header requires; for
                        // user "a" and pass "b" the text "a:b" encodes to "YTpi" and the header
                        // becomes "Basic YTpi".
                        String authHeader = "Basic " + Base64.encodeToString(authBytes, Base64.NO_WRAP);
                        connection.setRequestProperty("Authorization", authHeader);

                        final int TIMEOUT = 20000;

                        connection.setReadTimeout(TIMEOUT);
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.setUseCaches(false);

                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        if (responseCode != HttpsURLConnection.HTTP_OK) {
                            throw new IOException("HTTP error code: " + responseCode);
                        }

                        var reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8), 8192);
                        String buffer;
                        try {
                            buffer = TextStreamsKt.readText(reader);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(reader, null);

                        if (buffer != null) {
                            return buffer;
                        }
                    }
                    throw new IOException("Cannot open connection.");
                } finally {
                    if (connection != null) {
                        try {
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException ignored) {
                        } finally {
                            connection.disconnect();
                        }
                    }
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * POSTs the object's JSON text as the request body and returns the response body as text.
         */
        public final String postJson(String url, JSONObject jsonObject) {
            try {
                HttpsURLConnection connection = null;
                try {
                    String jsonString = jsonObject.toString();
                    byte[] data = jsonString.getBytes(Charsets.UTF_8);
                    // Counted in UTF-8 bytes, not characters, because the fixed-length mode below
                    // must match the bytes written; "é" counts as 2.
                    int contentLength = data.length;

                    var urlConnection = new URL(url).openConnection();
                    if (urlConnection instanceof HttpsURLConnection) {
                        connection = (HttpsURLConnection) urlConnection;
                    }

                    if (connection != null) {
                        final int TIMEOUT = 20000;
                        connection.setReadTimeout(TIMEOUT);
                        connection.setConnectTimeout(TIMEOUT);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        // Streams the body without buffering it, so exactly contentLength bytes
                        // must be written or the request fails.
                        connection.setFixedLengthStreamingMode(contentLength);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                        connection.connect();

                        // The body is written before the status is read, because getResponseCode
                        // finishes sending the request.
                        var stream = new DataOutputStream(connection.getOutputStream());
                        try {
                            stream.write(data);
                            stream.flush();
                            Unit unit = Unit.INSTANCE;
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(stream, t);
                            throw t;
                        }
                        // Closing the stream here ends the request body before the response is
                        // read.
                        CloseableKt.closeFinally(stream, null);

                        int responseCode = connection.getResponseCode();
                        if (responseCode != HttpsURLConnection.HTTP_OK) {
                            throw new IOException("HTTP error code: " + responseCode);
                        }

                        var reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8), 8192);
                        String buffer;
                        try {
                            buffer = TextStreamsKt.readText(reader);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(reader, null);

                        if (buffer != null) {
                            return buffer;
                        }
                    }
                    throw new IOException("Cannot open connection.");
                } finally {
                    if (connection != null) {
                        try {
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException ignored) {
                        } finally {
                            connection.disconnect();
                        }
                    }
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Private, so the static Companion field holds the only instance.
         */
        private HttpCompanion() {}

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast to T is erased at runtime, letting a checked exception escape
            // without a throws clause.
            throw (T) thrown;
        }
    }

    /**
     * Created once in the static initializer and shared by all callers; it holds no mutable state.
     */
    public static final HttpCompanion Companion;

	static {
		Companion = new HttpCompanion();
	}
}
