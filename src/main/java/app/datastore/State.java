package app.datastore;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Base class for data store states. */
abstract class State {
  private State() {
  }

  /**
   * The marker is unused; subclasses pass null to reach the private constructor.
   */
  public State(DefaultConstructorMarker defaultConstructorMarker) {
    this();
  }
}
