/*
 * Recovers from DataStore corruption by calling the supplied function with the CorruptionException
 * and returning its result as the replacement data. The function is called directly, without
 * suspending.
 */
package datastore.corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProduceNewDataHandler implements CorruptionHandler {
    
    private final Function1 newDataProducer;
    
    public ProduceNewDataHandler(Function1 produceNewData) {
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        newDataProducer = produceNewData;
    }
    
    @Override
    public Object handleCorruption(CorruptionException corruptionException, Continuation continuation) {
        return newDataProducer.invoke(corruptionException);
    }
    
}
