package continuation;

import functions.Operation;
import runtime.Group;

/**
 * A context that carries a failure and delegates every Group operation to the wrapped context.
 */
public final class FailedContext implements Group {
    public final Throwable failure;

    private final Group context;

    public FailedContext(Throwable failure, Group context) {
        this.failure = failure;
        this.context = context;
    }

    /**
     * The returned group comes from the wrapped context, so the failure is not carried over into
     * it.
     */
    @Override public Group plus(Group other) { return context.plus(other); }
    @Override public Element get(Key key) { return context.get(key); }
    @Override public Object fold(Object initial, Operation operation) { return context.fold(initial, operation); }
    @Override public Group minusKey(Key key) { return context.minusKey(key); }
}
