/*
 * Handles DataStore corruption by rethrowing the received CorruptionException unchanged. No
 * replacement data is produced, and the DataStore operation that hit the corruption fails with
 * that exception.
 */
package datastore.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class ThrowingCorruptionHandler implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException corruptionException, Continuation continuation) {
        throw sneakyThrow(corruptionException);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
