/*
 * Declares an asynchronous load taking a two-argument function and a continuation, plus a flow
 * accessor.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

/**
 * Interface for loading data.
 */
public interface DataSource {
    Object load(Function2 dataFile, Continuation continuation);
    Flow getScope();
}
