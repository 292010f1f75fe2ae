package app.datastore;

import datastore.corruption.ProduceNewDataHandler;
import datastore.corruption.ThrowingCorruptionHandler;
import o3.I_2;

import java.util.List;

/** Factory for creating DataStore instances. */
public final class DataStoreFactory {

  /**
   * Private so that INSTANCE is the only instance.
   */
  private DataStoreFactory() {}

  /**
   * Creates a DataStore.
   */
  public final <T> DataSource create(
      Serializer<T> serializer,
      ProduceNewDataHandler corruptionHandler,
      List migrations,
      I_2 scope,
      d3.a_2 produceFile) {
    CorruptionHandler actualCorruptionHandler;

    // A null handler is replaced by a ThrowingCorruptionHandler, so the store always gets a
    // non-null handler.
    if (corruptionHandler == null) {
      actualCorruptionHandler = new ThrowingCorruptionHandler();
    } else {
      actualCorruptionHandler = corruptionHandler;
    }

    // All migrations are wrapped into a single initializer
    List bytesMigrations = S2.l_2.b(MigrationInitializer.Companion.fromMigrations(migrations));

    return new DataStoreImpl(
        produceFile,
        serializer,
        bytesMigrations,
        actualCorruptionHandler,
        scope
    );
  }

  public static final DataStoreFactory INSTANCE = new DataStoreFactory();
}
