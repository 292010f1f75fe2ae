package continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * A context that carries a failure and delegates every CoroutineContext operation to the wrapped context.
 */
public final class FailedContext implements CoroutineContext {
    public final Throwable failure;

    private final CoroutineContext context;

    public FailedContext(Throwable failure, CoroutineContext context) {
        this.failure = failure;
        this.context = context;
    }

    /**
     * The returned context comes from the wrapped context, so the failure is not carried over into
     * it.
     */
    @Override public CoroutineContext plus(CoroutineContext other) { return context.plus(other); }
    @Override public <E extends Element> E get(Key<E> key) { return context.get(key); }
    @Override public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) { return context.fold(initial, operation); }
    @Override public CoroutineContext minusKey(Key<?> key) { return context.minusKey(key); }
}
