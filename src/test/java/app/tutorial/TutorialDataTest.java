/*
 * Loads tutorial stage 1 through TutorialData's asynchronous loader and checks the per-page lists
 * it fills. There must be three page names, each resolving to a non-empty string. The second page
 * must have a BOARD cell kind and exactly one pointed cell, which equals its checked index.
 */
package app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TutorialDataTest {

    /** The shipped pages of tutorial stage 1 load in page order, each with its text. */
    @Test
    public void loadsTheShippedPagesOfATutorialStage() throws Exception {
        TutorialData data = new TutorialData();
        CountDownLatch latch = new CountDownLatch(1);
        data.loadStageAsync(1, latch);
        // The lists are read only after the latch opens. If loading has not signalled within 10
        // seconds, await returns false and the test fails there.
        assertTrue(latch.await(10, TimeUnit.SECONDS));

        assertEquals(3, data.stageNameIds.size());
        for (int id : data.stageNameIds) {
            assertTrue(App.getInstanceOrThrow().getString(id).length() > 0);
        }
        assertEquals(TutorialData.CellKind.BOARD, data.boardTypes.get(1));
        assertEquals(1, data.pointedCellIndexes.get(1).length);
        assertEquals(data.checkedIndex.get(1).intValue(), data.pointedCellIndexes.get(1)[0]);
    }
}
