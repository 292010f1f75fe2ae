package continuation;

import runtime.EmptyGroup;
import runtime.Group;
import runtime.Hint;

/**
 * A continuation with an empty context whose resumeWith discards the result; use INSTANCE.
 */
final class EmptyContinuation implements Hint {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private EmptyContinuation() { }
    private static final Group EMPTY_CONTEXT = EmptyGroup.INSTANCE;

    @Override public Group getContext() { return EMPTY_CONTEXT; }

    /**
     * Any result, including a failure, is dropped here.
     */
    @Override public void resumeWith(Object result) { }
}
