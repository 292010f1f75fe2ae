/*
 * Starts a suspend lambda with a receiver without passing it through a dispatcher, the way the
 * standard library does. createCoroutineUnintercepted uses the lambda's own compiled continuation
 * when it has one. Otherwise it wraps the lambda in one of two small state machines, picked by the
 * completion's context. The intercepted property then lets callers get the dispatching
 * continuation when they want one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * The returned continuation has not run yet; resuming it with Unit runs the block, and the block's
 * result or exception goes to completion.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // The probe's return value, not completion itself, is what the new coroutine reports its
    // result to.
    val probeCompletion = probeCoroutineCreated(completion)
    if (this is BaseContinuationImpl)
        return create(receiver, probeCompletion)
    return probeCompletion.context.let {
        // RestrictedContinuationImpl is only for an empty context, and the check is by identity,
        // so any other context takes the ContinuationImpl path.
        if (it === EmptyCoroutineContext)
            UninterceptedCoroutine(probeCompletion, this, receiver)
        else
            InterceptedCoroutine(probeCompletion, it, this, receiver)
    }
}

private class UninterceptedCoroutine<R, T>(
    completion: Continuation<T>,
    private val block: suspend R.() -> T,
    private val receiver: R
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    private var label = 0

    /**
     * label goes 0 → 1 → 2: the first resume runs the block, and a second one delivers the block's
     * result after it suspended.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                // rethrow if started with an exception
                result.getOrThrow()
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                label = 2
                // result of the block after it suspended
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
}

/**
 * Unlike the restricted form, it keeps the context, so intercepted() can look up its interceptor.
 */
private class InterceptedCoroutine<R, T>(
    completion: Continuation<T>,
    context: CoroutineContext,
    private val block: suspend R.() -> T,
    private val receiver: R
) : ContinuationImpl(completion as Continuation<Any?>, context) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                // rethrow if started with an exception
                result.getOrThrow()
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                label = 2
                // result of the block after it suspended
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
}

/**
 * Only ContinuationImpl can look up an interceptor; any other continuation, or none found, yields
 * the receiver itself.
 */
val <T> Continuation<T>.intercepted: Continuation<T>
    get() = (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
