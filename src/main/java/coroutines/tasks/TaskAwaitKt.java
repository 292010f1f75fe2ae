/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result, throws its
 * exception, or throws CancellationException if it was cancelled. A task that is already complete
 * is settled at once. Otherwise awaitImpl builds a cancellable continuation, registers a
 * completion listener that resumes it, and returns COROUTINE_SUSPENDED so the caller suspends.
 */
package coroutines.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public abstract class TaskAwaitKt {
    
    public static final Object await(final Task task, Continuation continuation) {
        // No cancellation source is supplied, so cancelling the waiting coroutine ends the wait
        // but does nothing to the task.
        return awaitImpl(task, null, continuation);
    }
    
    private static final Object awaitImpl(Task task, CancellationTokenSource cancellationSource, Continuation continuation) {
        // Fast path when the task is complete: the outcome is settled without suspending. The
        // exception is checked before cancellation, so an exception wins.
        if (task.isComplete()) {
            final Exception ex = task.getException();
            if (ex != null) {
                throw sneakyThrow(ex);
            }
            if (!task.isCanceled()) {
                return task.getResult();
            }
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        
        // intercepted wraps the caller's continuation with its dispatcher, so a resume from the
        // listener's thread is dispatched back into the coroutine's own context.
        CancellableContinuationImpl continuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        
        final CancellableContinuation cancellableContinuation = continuationImpl;
        // Runs before the listener is registered and links the continuation to the caller's Job,
        // so cancelling that Job cancels the wait.
        continuationImpl.initCancellability();
        
        // DirectExecutor runs the listener on whichever thread completes the task. A task that
        // completes after the isComplete check still triggers the listener.
        task.addOnCompleteListener(DirectExecutor.INSTANCE, (Task it) -> {
            Exception ex = it.getException();
            if (ex == null) {
                // Same order as the fast path: an exception fails, then cancellation cancels,
                // otherwise the result resumes.
                if (it.isCanceled()) {
                    cancellableContinuation.cancel(null);
                } else {
                    Continuation target = cancellableContinuation;
                    Result.Companion companion = Result.Companion;
                    target.resumeWith(it.getResult());
                }
            } else {
                Continuation target = cancellableContinuation;
                Result.Companion companion = Result.Companion;
                target.resumeWith(ResultKt.createFailure(ex));
            }
        });
        
        // Yields COROUTINE_SUSPENDED while the task is still pending. If the listener has already
        // resumed, the value is returned now or the failure is thrown.
        Object result = continuationImpl.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
