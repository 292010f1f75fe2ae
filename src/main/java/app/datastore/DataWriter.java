package app.datastore;

import d3.p_2;

/**
 * Interface for writing data to storage.
 */
public interface DataWriter {
    /**
     * Takes the value to write and a continuation, and returns an untyped Object.
     */
    Object write(p_2 bytes, U2.d_2 continuation);
}
