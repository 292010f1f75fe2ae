/*
 * Keeps one preference store per process, named after the app package, that holds a device UUID.
 * Companion.getOrCreate builds the single instance lazily with double-checked locking on a
 * volatile field. The UUID is resolved while the object is constructed: a stored value is reused,
 * otherwise a random one is committed and read back.
 */
package app.gameservices;

import android.content.Context;

import java.util.UUID;
import java.util.prefs.BackingStoreException;

import sharedpref.PrefStore;
import com.talderix.firebase.CrashlyticsLogger;

/**
 * Preference store for game services. Holds a UUID for the device.
 */
final public class GameServicesPrefs extends PrefStore {

  /**
   * volatile lets other threads see a fully constructed instance once it has been published.
   */
  private static volatile GameServicesPrefs instance;

  public static final Companion Companion = new Companion();

  public static GameServicesPrefs getInstance() {
    return instance;
  }

  public static void setInstance(GameServicesPrefs gameServicesPrefs) {
    instance = gameServicesPrefs;
  }

  /**
   * A unique identifier for the device, generated and stored if not already present.
   */
  private final String deviceUuid = generateDeviceUuid();

  /**
   * The commit comes before the i > 10 check, so with i running from 0 to 11 there are at most 12
   * commits, each with a new random UUID. Any exception ends the loop. A result that is still null
   * is logged and replaced with a fixed marker string, so getDeviceUuid never returns null.
   */
  private String generateDeviceUuid() {
    String deviceUuid = null;
    int i = 0;

    try {
      deviceUuid = loadString("DeviceUuid", null);

      while (deviceUuid == null) {

        commitString("DeviceUuid", UUID.randomUUID().toString());

        if (i > 10) {
          break;
        }
        i += 1;

        deviceUuid = loadString("DeviceUuid", null);
      }
    } catch (Exception e) {
      CrashlyticsLogger.recordThrowableOnly(e);
    }

    if (deviceUuid == null) {
      CrashlyticsLogger.recordThrowableOnly(new BackingStoreException("UnableToStoreGeneratedUUID"));
      deviceUuid = "UnableToStoreGeneratedUUID";
    }

    return deviceUuid;
  }

  public String getDeviceUuid() {
    return deviceUuid;
  }

  private GameServicesPrefs(Context context) {
    // Adding the package name to the suffix gives each app its own store name.
    super(context, context.getPackageName() + "_GameServicesSharedPrefs");
  }

  public static final class Companion {
    private Companion() {
    }

    public final GameServicesPrefs getOrCreate(Context context) {
      GameServicesPrefs instance = GameServicesPrefs.getInstance();

      if (instance == null) {
        // Locks on the single static Companion object; the second read inside the lock stops two
        // threads from each creating an instance.
        synchronized (this) {
          // Double-check inside synchronized block (essential for thread safety)
          instance = GameServicesPrefs.getInstance();
          if (instance == null) {
            // Create a new instance only if it doesn't exist
            instance = new GameServicesPrefs(context);
            GameServicesPrefs.setInstance(instance);
          }
        }
      }

      return instance;
    }
  }
}
