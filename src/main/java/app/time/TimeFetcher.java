package app.time;

import net.HttpRequest;

/**
 * Fetches the server's Unix time (seconds) on a background thread and hands it to the listener:
 * null when the server cannot be read or answers something that is not a number.
 */
public class TimeFetcher {
    private static final String TIME_URL = "https://time.example/apps/module/unixtime.php";

    public interface Callback {
        void onGetUnixTime(Long unix);
    }

    private volatile Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void fetch() {
        Thread thread = new Thread(() -> {
            Long unix = null;
            String text = new HttpRequest(TIME_URL).fetch(20L);
            if (text != null) {
                try {
                    unix = Long.parseLong(text.trim());
                } catch (NumberFormatException e) {
                    unix = null;
                }
            }
            // Read once into a local, so a listener replaced or cleared meanwhile cannot change
            // between the null check and the call.
            Callback callback = listener;
            if (callback != null) {
                // The callback runs on the fetch thread, not on the caller's.
                callback.onGetUnixTime(unix);
            }
        }, "TimeFetcher");
        // A daemon thread, so a fetch still waiting does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
