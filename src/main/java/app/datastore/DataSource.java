package app.datastore;

import d3.p_2;
import r3.b_2;

/**
 * Interface for loading data.
 */
public interface DataSource {
    /**
     * Takes the data file and a continuation, and returns the result as an untyped Object.
     */
    Object load(p_2 dataFile, U2.d_2 continuation);
    b_2 getScope();
}
