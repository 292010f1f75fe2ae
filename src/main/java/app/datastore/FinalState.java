package app.datastore;

/** State that holds a final exception. */
final class FinalState extends State {

  /**
   * Construct a FinalState with a provided exception.
   */
  public FinalState(Throwable finalException) {
    // The marker argument is ignored by State, so passing null is fine.
    super(null);
    this.finalException = finalException;
  }

  private final Throwable finalException;

  /**
   * Returns whatever was passed in, which may be null.
   */
  public final Throwable getFinalException() {
    return this.finalException;
  }
}
