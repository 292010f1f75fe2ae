/*
 * Checks PlayData's save and load round trip through the App's shared instance.
 * saveStageDataAtGameStart and saveCellData write a stage and its board, and fillCells plus
 * loadCellData read them back into a newly built stage and controller. The second test shows
 * saveClearedStageData dropping the saved game while keeping the stage's rating and moving the
 * trying-stage id past the stage.
 */
package app.tutorial;

import static app.tutorial.PlayFixture.SOL;
import static org.junit.Assert.assertEquals;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import app.game.GameConstants.StageType;
import app.game.GameConstants.StarRating;
import app.game.GameConstants.Technique;
import app.game.menu.MapStage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the play scene fits its text sizes to real font metrics
public class PlayDataTest {

    /** A game in progress is saved (row and cells) and read back into a fresh stage and board. */
    @Test
    public void savesAStagesCellsAndReadsThemBack() throws Exception {
        PlayData playData = App.getInstanceOrThrow().getPlayData();
        GameController gc = PlayFixture.controller();
        MapStage stage = PlayFixture.stage(StageType.GAME, Technique.B_1);
        PlayFixture.load(gc, stage, 0, 40);
        PlayFixture.place(gc, 40, SOL[40]);
        // These are distinct values set by hand, so each assertion below shows that one field was
        // read back.
        stage.playCount = 3;
        stage.puzzleNo = 17;
        stage.rank2 = 1;
        // As at a real game start, the stage row is saved first and the cells after it.
        playData.saveStageDataAtGameStart(stage);
        playData.saveCellData(stage, gc.engine, gc.board);

        MapStage again = PlayFixture.stage(StageType.GAME, Technique.B_1);
        // again is a separate object built the same way, so its fields can only match because
        // fillCells read them from storage.
        playData.fillCells(Collections.singletonList(again));
        GameController second = PlayFixture.controller();
        // The same two blanks as before give the board the layout the saved cells were taken from.
        // Cell 40 was filled and cell 0 left empty.
        PlayFixture.load(second, again, 0, 40);
        playData.loadCellData(again, second.engine, second.board);

        assertEquals(3, again.playCount);
        assertEquals(17, again.puzzleNo);
        assertEquals(1, again.rank2);
        assertEquals(SOL[40], second.board.getUserDigit(40));
        assertEquals(0, second.board.getUserDigit(0));
    }

    /** A cleared stage drops its game and moves the trying stage past it. */
    @Test
    public void clearedStageMovesTheTryingStageOn() throws Exception {
        PlayData playData = App.getInstanceOrThrow().getPlayData();
        MapStage stage = PlayFixture.stage(StageType.GAME, Technique.B_1);
        stage.puzzleNo = 17;
        playData.saveStageDataAtGameStart(stage);
        // Before any clear is saved, the trying-stage id is 0.
        assertEquals(0, playData.getTryingStageId());

        // The rating is set before saving, so that the clear stores it.
        stage.status = StarRating.MID;
        playData.saveClearedStageData(stage, false);

        assertEquals(stage.levelIndex + 1, playData.getTryingStageId());
        MapStage again = PlayFixture.stage(StageType.GAME, Technique.B_1);
        playData.fillCells(Collections.singletonList(again));
        assertEquals(StarRating.MID, again.status);
        // It was 17 before the clear; 0 here shows that the saved game was dropped.
        assertEquals(0, again.puzzleNo);
    }
}
