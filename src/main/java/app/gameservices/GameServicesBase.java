/*
 * Gives subclasses fixed entry points into one GameServices instance while they implement the two
 * status callbacks. Each final method forwards to a GameServices method with a different name, for
 * example setLoading to onSaveCloudComplete.
 */
package app.gameservices;

/**
 * Base class that forwards calls to {@link GameServices}.
 */
public abstract class GameServicesBase {

  private final GameServices services;

  public GameServicesBase(GameServices gameServices) {
    this.services = gameServices;
  }

  public abstract void onStatus(String status, String synchronizations);

  public abstract void onStatusFlag(String key, boolean isAvailable);

  public final void disableSync() {
    // Always passes false to acquireDownloadLock.
    services.acquireDownloadLock(false);
  }

  public final void reportError(Exception error, String details, boolean isCritical) {
    services.handleException(error, details, isCritical);
  }

  public final void showMessage(String message, boolean b2) {
    services.onLoadFromCloud(message, b2);
  }

  public final void setLoading(boolean show) {
    services.onSaveCloudComplete(show);
  }

}
