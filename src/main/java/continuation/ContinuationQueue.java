package continuation;

import kotlin.coroutines.Continuation;

/**
 * Tracks continuations and can copy them out as an array of Continuations.
 */
public abstract class ContinuationQueue {
    public abstract boolean contains(Object continuation);
    public abstract Continuation[] toArray(Object continuation);
}
