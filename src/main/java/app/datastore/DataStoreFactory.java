/*
 * Builds a single-process DataStore from a serializer, an optional corruption handler, a list of
 * migrations, a coroutine scope and a file supplier. A null handler is replaced by a
 * ThrowingCorruptionHandler. All migrations are folded into one initializer list before the store
 * is constructed. Callers reach create through the shared INSTANCE, because the constructor is
 * private.
 */
package app.datastore;

import androidx.datastore.core.DataMigrationInitializer;
import androidx.datastore.core.DataStore;
import androidx.datastore.core.Serializer;
import androidx.datastore.core.SingleProcessDataStore;
import datastore.corruption.ProduceNewDataHandler;
import datastore.corruption.ThrowingCorruptionHandler;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

/** Factory for creating DataStore instances. */
public final class DataStoreFactory {

  /**
   * Private, so INSTANCE is the only instance.
   */
  private DataStoreFactory() {}

  /**
   * Creates a DataStore.
   */
  public final <T> DataStore<T> create(
      Serializer<T> serializer,
      ProduceNewDataHandler corruptionHandler,
      List migrations,
      CoroutineScope scope,
      Function0 produceFile) {
    androidx.datastore.core.CorruptionHandler actualCorruptionHandler;

    // Without a handler, a ThrowingCorruptionHandler is used, so the store always receives a
    // non-null handler.
    if (corruptionHandler == null) {
      actualCorruptionHandler = new ThrowingCorruptionHandler();
    } else {
      actualCorruptionHandler = corruptionHandler;
    }

    // All migrations are wrapped into a single initializer
    List bytesMigrations = CollectionsKt.listOf(DataMigrationInitializer.Companion.getInitializer(migrations));

    // SingleProcessDataStore takes the file supplier first and the scope last, not in the order
    // create receives them.
    return new SingleProcessDataStore(
        produceFile,
        serializer,
        bytesMigrations,
        actualCorruptionHandler,
        scope
    );
  }

  public static final DataStoreFactory INSTANCE = new DataStoreFactory();
}
