package app.datastore;

import androidx.datastore.core.CorruptionException;

/**
 * Interface for handling corruption when reading data from DataStore.
 */
public interface CorruptionHandler {
    /**
     * Called when corruption is detected.
     */
    Object handle(CorruptionException exception, U2.d_2 continuation);
}
