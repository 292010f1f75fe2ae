/*
 * Holds one shared zero-length Continuation array for places needing an empty array.
 */
package continuation;

import kotlin.coroutines.Continuation;

public abstract class EmptyContinuations {
    public static final Continuation[] EMPTY = new Continuation[0];
}
