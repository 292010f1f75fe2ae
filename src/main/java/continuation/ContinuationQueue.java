package continuation;

import runtime.Hint;

/**
 * Tracks continuations and can copy them out as an array of Hints.
 */
public abstract class ContinuationQueue {
    public abstract boolean contains(Object continuation);
    public abstract Hint[] toArray(Object continuation);
}
