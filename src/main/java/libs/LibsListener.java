package libs;

import java.util.Map;

/**
 * Receives events of the logging library, to forward them to analytics.
 */
public interface LibsListener {
    /**
     * Called once for each library event; params holds that event's details by name.
     */
    void onLibsEvent(String libsEvent, Map<String, Object> params);
}
