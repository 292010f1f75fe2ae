package app.gameservices;

/**
 * Interface for handling lifecycle events.
 */
public interface LifecycleListener {
  /**
   * Paired with onStop for start and stop of the host.
   */
  void onStart();

  void onStop();

  void onVisibilityChanged(boolean isVisible);
}
