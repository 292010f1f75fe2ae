package app.datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

/**
 * Interface for handling corruption when reading data from DataStore.
 */
public interface CorruptionHandler {
    /**
     * Called when corruption is detected.
     */
    Object handle(CorruptionException exception, Continuation continuation);
}
