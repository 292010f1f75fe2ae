package app.datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Allows reading/writing items from DataStore. Classes that implement this interface account for the
 * transformation between the underlying representation and a class that is usable in code.
 */
public interface Serializer<T> {
    /**
     * Returns the default value of this type.
     */
    T getDefaultValue();

    /**
     * Reads a [t] from the InputStream.
     *
     * @throws CorruptionException If the input bytes do not serialize to a [T].
     */
    Object readFrom(InputStream input, Continuation continuation) throws CorruptionException;

    /** Writes [t] to the [OutputStream]. */
    Object writeTo(T t, OutputStream output, Continuation continuation);
}
