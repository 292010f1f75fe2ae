package coroutines.tasks;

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
    
    /**
     * Suspends until task completes. No cancellation source is passed.
     */
    public static final Object await(final Task task, Continuation continuation) {
        return awaitImpl(task, null, continuation);
    }
    
    private static final Object awaitImpl(Task task, Z1.a_2 cancellationSource, Continuation continuation) {
        // Fast path when q() is true: the outcome is settled without suspending. m() is checked
        // before p(), so an exception wins over cancellation.
        if (task.q()) {
            final Exception ex = task.m();
            if (ex != null) {
                throw sneakyThrow(ex);
            }
            if (!task.p()) {
                return task.n();
            }
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
        
        CancellableContinuationImpl continuationImpl = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        
        final CancellableContinuation cancellableContinuation = continuationImpl;
        continuationImpl.D();
        
        // DirectExecutor resumes the continuation on whichever thread completes the task.
        task.addOnCompleteListener(DirectExecutor.INSTANCE, (Task it) -> {
            Exception ex = it.m();
            if (ex == null) {
                // Same order as the fast path: a non-null m() fails, then p() cancels, otherwise
                // n() resumes.
                if (it.p()) {
                    CancellableContinuation.DefaultImpls.cancel$default(cancellableContinuation, null, 1, null);
                } else {
                    Continuation target = cancellableContinuation;
                    Result.Companion companion = Result.Companion;
                    target.resumeWith(Result.a(it.n()));
                }
            } else {
                Continuation target = cancellableContinuation;
                Result.Companion companion = Result.Companion;
                target.resumeWith(Result.a(ResultKt.createFailure(ex)));
            }
        });
        
        Object result = continuationImpl.A();
        // A COROUTINE_SUSPENDED result means the listener above resumes the caller later.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.c(continuation);
        }
        return result;
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
