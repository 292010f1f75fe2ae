package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Interface for writing data to storage.
 */
public interface DataWriter {
    /**
     * Takes the value to write and a continuation, and returns an untyped Object.
     */
    Object write(Function2 bytes, Continuation continuation);
}
