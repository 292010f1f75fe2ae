/*
 * A single shared Continuation whose context is the empty coroutine context and whose resumeWith
 * ignores any result, so resuming it has no effect.
 */
package continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    private EmptyContinuation() { }
    private static final CoroutineContext EMPTY_CONTEXT = EmptyCoroutineContext.INSTANCE;

    @Override public CoroutineContext getContext() { return EMPTY_CONTEXT; }

    @Override public void resumeWith(Object result) { }
}
