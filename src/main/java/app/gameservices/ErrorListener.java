package app.gameservices;

/**
 * Interface for handling error events.
 */
public interface ErrorListener {
  /**
   * Called when an error occurs.
   *
   * @param message   the error message providing details about the error
   * @param code      the error code associated with the issue
   * @param exception the exception that caused the error
   */
   void onError(String message, int code, Exception exception);
}
