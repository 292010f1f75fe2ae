package app.datastore;

final class ReadFailedState extends State {

  /**
   * Construct a ReadFailedState with a provided exception.
   */
  public ReadFailedState(Throwable readException) {
    // State ignores the marker, so null is passed here.
    super(null);
    this.readException = readException;
  }

  private final Throwable readException;

  public final Throwable getReadException() {
    return this.readException;
  }
}
