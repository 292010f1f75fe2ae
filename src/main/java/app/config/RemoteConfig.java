package app.config;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote settings (Firebase Remote Config): the admin message and the device-token
 * lists that decide who sees it. Each list is a comma-separated string of device tokens.
 */
public final class RemoteConfig {
    /**
     * Key names; the constructor gives each an empty default.
     */
    public static final String messageText = "messageText";
    public static final String messageShowDeviceToken = "messageShowDeviceToken";
    public static final String messageNeedReplyToken = "messageNeedReplyToken";
    public static final String messageShownResetToken = "messageShownResetToken";

    private static RemoteConfig instance;

    private final FirebaseRemoteConfig config;

    private RemoteConfig(FirebaseRemoteConfig config) {
        this.config = config;
        // Until a fetch brings values, every key reads as empty: no message, no listed device.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(messageText, "");
        defaults.put(messageShowDeviceToken, "");
        defaults.put(messageNeedReplyToken, "");
        defaults.put(messageShownResetToken, "");
        // Defaults are set without waiting. This class never fetches or activates, so reads give
        // these defaults unless values are fetched and activated on the same FirebaseRemoteConfig.
        config.setDefaultsAsync(defaults);
    }

    /**
     * Synchronized so two first calls at once still build a single instance; the context argument
     * is not used.
     */
    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(FirebaseRemoteConfig.getInstance());
        }
        return instance;
    }

    /**
     * The fetched and activated value for key, else its default.
     */
    public String getString(String key) {
        return config.getString(key);
    }
}
