package app.gameservices;

/**
 * Listener for game events.
 */
public interface GameEventListener {
  /**
   * Called once a sign-in completes.
   */
  void onSignedIn();

  void onMessage(String message);

  void onDisconnected();
}
