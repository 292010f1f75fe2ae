package continuation;

import runtime.Hint;

public abstract class EmptyContinuations {
    /**
     * One shared zero-length array, so callers with nothing to report need not allocate a new one.
     */
    public static final Hint[] EMPTY = new Hint[0];
}
