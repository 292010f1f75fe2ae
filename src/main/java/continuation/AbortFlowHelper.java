package continuation;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowHelper {
    /**
     * Rethrows an [AbortFlowException] if it was not thrown by the specific [owner].
     */
    public static final void rethrowIfForeign(AbortFlowException e, Object owner) {
        // The check is by reference, so an equal but different owner still counts as foreign.
        if (e.owner != owner) {
            throw e;
        }
    }
}
