/*
 * These tests build MapData from the app's play data and check the stage lists it reads for a
 * world. One test covers world 1 on a fresh save: stage order, stage types, links between stages
 * and the current stage. The other rebuilds the list for world 2 and checks its rows and its world
 * stage.
 */
package app.game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.codes.World;
import app.game.GameConstants.StageType;
import app.game.GameConstants.StarRating;

@RunWith(RobolectricTestRunner.class)
public class MapDataTest {

    /** A fresh save opens world 1 from sqlite/map001.db: its stages in order, linked, the first one current. */
    @Test
    public void buildsTheFirstWorldFromItsShippedDatabase() throws Exception {
        // A new MapData is built directly on the play data, not the one the app holds, so it
        // starts from the save as it is.
        MapData map = new MapData(App.getInstanceOrThrow().getPlayData());

        // World 1 has 8 rows, indexed 0 to 7: a tutorial first and a world lock last.
        assertEquals(8, map.stageList.size());
        MapStage first = map.stageList.get(0);
        assertEquals(World.WORLD_001, first.world);
        assertEquals(StageType.TUTORIAL, first.stageType);
        // tutorial rows are the objects of the tutorial list (mapTutorial.db)
        assertSame(map.tutorialStageList.get(0), first);
        // On a fresh save, the current stage is the first row.
        assertSame(first, map.currentStage);
        assertSame(map.stageList.get(1), first.getLinkedStage());
        MapStage last = map.stageList.get(7);
        assertEquals(StageType.WORLD_LOCK, last.stageType);
        // Each row links to the next one; the final world lock has no link, which ends the chain.
        assertNull(last.getLinkedStage());
        assertEquals(StarRating.NOT_YET, last.status);
    }

    /** Picking another world rebuilds the list from that world's database. */
    @Test
    public void rebuildsTheListOfAPickedWorld() throws Exception {
        MapData map = new MapData(App.getInstanceOrThrow().getPlayData());

        // The list is replaced, not appended to: world 2 gives 5 rows, with an episode lock at
        // index 2 and a world lock at index 4.
        map.rebuildStageList(World.WORLD_002);

        assertEquals(5, map.stageList.size());
        assertEquals(World.WORLD_002, map.stageList.get(0).world);
        assertEquals(8, map.stageList.get(0).levelIndex);
        // After a rebuild, worldStage is the first row of the new list itself, not a copy.
        assertSame(map.stageList.get(0), map.worldStage);
        assertEquals(StageType.EPISODE_LOCK, map.stageList.get(2).stageType);
        assertEquals(StageType.WORLD_LOCK, map.stageList.get(4).stageType);
    }
}
