package app.datastore;

/** Base class for data store states. */
abstract class State {
  private State() {
  }

  /**
   * The marker is unused; subclasses pass null to reach the private constructor.
   */
  public State(e3.g_2 defaultConstructorMarker) {
    this();
  }
}
