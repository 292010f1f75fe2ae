/*
 * Runs PuzzleData against the shipped puzzle database. loadRandomPuzzleAsync picks a puzzle for
 * the stage's pattern and technique, puts its givens on the controller's board and counts down the
 * latch it is given. updateAtStartOfGame then ties the stage to that puzzle. Both tests read the
 * chosen number through PuzzleData.getPuzzleNo. The first test also queries puzzle_Tbl directly
 * through getDatabase to check the pick against the stored row.
 */
package app.tutorial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.talderix.nyanberplace.core.App;
import com.talderix.opengl.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.codes.IndexedCode;
import app.codes.World;
import app.game.GameConstants;
import app.game.menu.MapStage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the play scene fits its text sizes to real font metrics
public class PuzzleDataTest {

    /**
     * A WINDOW / B_1 stage, the pair that the first test looks for by ordinal in the gameType and
     * difficulty columns.
     */
    private static MapStage windowStage() {
        return new MapStage(new Coordinate(), 9, 10, World.WORLD_003, IndexedCode.fromIndex(5),
                GameConstants.StageType.GAME, GameConstants.Pattern2.WINDOW, GameConstants.Technique.B_1,
                GameConstants.PendingState.NONE, true, true, true, GameConstants.MarkerLevel.MARKER_LEVEL2, true,
                900000L, 0, 0);
    }

    /**
     * A new game on a WINDOW / B_1 stage loads one of the shipped puzzles of that type and
     * difficulty onto the board, and never the one to leave out.
     */
    @Test
    public void picksAndLoadsAPuzzleOfTheStageNeverTheExcludedOne() throws Exception {
        PuzzleData puzzleData = App.getInstanceOrThrow().getPuzzleData();
        GameController gc = PlayFixture.controller();
        MapStage stage = windowStage();
        // Twelve random picks make it unlikely that the exclusion holds by chance. round % 3
        // cycles the excluded number through 16, 17 and 18.
        for (int round = 0; round < 12; round++) {
            int excluded = 16 + round % 3;
            CountDownLatch latch = new CountDownLatch(1);
            // The test relies on the latch being counted down only after the board holds the
            // puzzle. The 10-second await fails the test instead of hanging it.
            puzzleData.loadRandomPuzzleAsync(stage, gc.engine, gc.board, excluded, latch);
            assertTrue(latch.await(10, TimeUnit.SECONDS));

            int loaded = PuzzleData.getPuzzleNo(puzzleData);
            assertNotEquals(excluded, loaded);
            // The puzzle number is bound as a string parameter, and try-with-resources closes the
            // cursor each round.
            try (Cursor c = PuzzleData.getDatabase(puzzleData).rawQuery(
                    "SELECT gameType, difficulty, puzzleQ FROM puzzle_Tbl WHERE puzzleNo = ?",
                    new String[]{String.valueOf(loaded)})) {
                assertTrue(c.moveToFirst());
                // Pattern and technique are stored as enum ordinals, so reordering either enum's
                // constants would break this match.
                assertEquals(GameConstants.Pattern2.WINDOW.ordinal(), c.getInt(0));
                assertEquals(GameConstants.Technique.B_1.ordinal(), c.getInt(1));
                // The stored givens blob is compared byte for byte with the 81 givens read off the
                // board.
                byte[] givens = c.getBlob(2);
                byte[] onBoard = new byte[81];
                for (int i = 0; i < 81; i++) onBoard[i] = (byte) gc.board.getGiven(i);
                assertArrayEquals(givens, onBoard);
            }
        }
    }

    /** Starting the game records the try and ties the stage to the loaded puzzle. */
    @Test
    public void startingTheGameTiesTheStageToThePuzzle() throws Exception {
        PuzzleData puzzleData = App.getInstanceOrThrow().getPuzzleData();
        GameController gc = PlayFixture.controller();
        MapStage stage = windowStage();
        CountDownLatch latch = new CountDownLatch(1);
        // Here 0 is passed as the number to leave out.
        puzzleData.loadRandomPuzzleAsync(stage, gc.engine, gc.board, 0, latch);
        assertTrue(latch.await(10, TimeUnit.SECONDS));

        puzzleData.updateAtStartOfGame(stage);

        assertEquals(PuzzleData.getPuzzleNo(puzzleData), stage.puzzleNo);
        // A newly built stage has no earlier tries, so one start gives a play count of 1. The
        // duration is reset to the stage's clear time.
        assertEquals(1, stage.playCount);
        assertEquals(stage.clearTime, stage.duration);
    }
}
