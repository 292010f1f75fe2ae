package app.tutorial;

import static app.tutorial.PlayFixture.SOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.property.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.game.GameConstants.PendingState;
import app.game.GameConstants.StageType;
import app.game.GameConstants.StarRating;
import app.game.GameConstants.Technique;
import app.codes.World;
import app.game.menu.MapData;
import app.game.menu.MapStage;
import item.ItemKind;
import sudoku.HintFinder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class GameControllerTest {

    /** A digit placed by cell tap + pad click lands; the rule then clears it from the row's marks (after the ask). */
    @Test
    public void placedDigitLandsAndClearsItFromPeerMarks() {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 0, 1);
        gc.setPendingMode(PendingState.PENDING1);
        PlayFixture.place(gc, 1, SOL[0]);
        assertEquals(PendingState.PENDING1, gc.board.getCellState(1, SOL[0]));
        gc.setPendingMode(PendingState.NONE);

        PlayFixture.place(gc, 0, SOL[0]);
        assertEquals(SOL[0], gc.board.getUserDigit(0));
        assertTrue(gc.candidateConfirm.isVisible());
        PlayFixture.settle(gc.candidateConfirm);
        gc.onChange(gc.candidateConfirm, 3);
        PlayFixture.settle(gc.candidateConfirm);
        assertEquals(PendingState.NONE, gc.board.getCellState(1, SOL[0]));
        assertFalse(gc.candidateConfirm.isVisible());
    }

    /** Undo takes back the last move, then the one before; redo puts it back; the pads follow. */
    @Test
    public void undoAndRedo() {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 0, 40, 80);
        assertFalse(gc.undoPad.isEnabled());
        PlayFixture.place(gc, 0, SOL[0]);
        PlayFixture.place(gc, 40, SOL[40]);
        assertTrue(gc.undoPad.isEnabled());

        gc.onChange(gc.undoPad, -1000);
        assertEquals(0, gc.board.getUserDigit(40));
        assertEquals(SOL[0], gc.board.getUserDigit(0));
        gc.onChange(gc.undoPad, -1000);
        assertEquals(0, gc.board.getUserDigit(0));
        assertFalse(gc.undoPad.isEnabled());
        assertTrue(gc.redoPad.isEnabled());

        gc.onChange(gc.redoPad, -1000);
        assertEquals(SOL[0], gc.board.getUserDigit(0));
        assertEquals(0, gc.board.getUserDigit(40));
    }

    /** The auto pencil mark item marks each empty cell with the digits the rules leave it. */
    @Test
    public void autoPencilmarksMarkWhatTheRulesAllow() throws InterruptedException {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 0, 1, 9, 10);
        App.getInstanceOrThrow().getPropertyData();   // loads the item stock first
        ItemKind.AUTO_PENCILMARK.used = false;
        gc.onChange(gc.autoPencilPad, -1000);
        PlayFixture.drain(() -> !gc.inputBlocker.isVisible());
        for (int cell : new int[]{0, 1, 9, 10}) {
            for (int d = 1; d <= 9; d++) {
                assertEquals("cell " + cell + " digit " + d, d == SOL[cell] ? PendingState.PENDING1 : PendingState.NONE,
                        gc.board.getCellState(cell, d));
            }
        }
    }

    /** The mistake check flags the cell whose mark breaks the row and shows the result panel. */
    @Test
    public void mistakeCheckFlagsTheWrongMark() throws InterruptedException {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 0, 40);
        gc.setPendingMode(PendingState.PENDING1);
        PlayFixture.place(gc, 0, SOL[1]);   // SOL[1] is given in the same row
        PlayFixture.place(gc, 40, SOL[40]);
        gc.setPendingMode(PendingState.NONE);
        App.getInstanceOrThrow().getPropertyData();   // loads the item stock first
        ItemKind.CHECK_MISTAKE.count = 1;

        gc.onChange(gc.checkMistakePad, -1000);
        PlayFixture.drain(() -> gc.resultPanel.isVisible());
        assertTrue(gc.resultPanel.isVisible());
        byte[] flagged = gc.board.getConflictBytes();
        assertNotNull(flagged);
        assertEquals(1, flagged.length);
        assertEquals(0, flagged[0]);
        assertEquals(0, ItemKind.CHECK_MISTAKE.count);
    }

    /** With one empty cell left, the hint pad shows the hint panel: "fill the last one" on that cell, with its digit. */
    @Test
    public void hintPadShowsTheHintOnTheLastEmptyCell() {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 40);
        App.getInstanceOrThrow().getPropertyData();   // loads the item stock first
        ItemKind.TECHNIQUE_HINT.count = 1;
        gc.onChange(gc.hintPad, -1000);
        assertTrue(gc.hintPanel.isVisible());
        assertEquals(1, gc.hintPanel.pendingCells.size());
        assertTrue(gc.hintPanel.pendingCells.contains(40));
        assertEquals(SOL[40], gc.hintPanel.selectedValue);
    }

    /** On a wide screen the hint panel keeps clear of its cell, here one in the seventh column. */
    @Test
    public void wideScreenHintPanelLeavesItsCellInSight() throws Exception {
        GameController gc = PlayFixture.controller(App.getInstanceOrThrow(), 1920, 1080);
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 42);   // row 4, column 6
        App.getInstanceOrThrow().getPropertyData();
        ItemKind.TECHNIQUE_HINT.count = 1;
        gc.onChange(gc.hintPad, -1000);
        assertTrue(gc.hintPanel.pendingCells.contains(42));
        java.lang.reflect.Field target = BoardView.class.getDeclaredField("targetRect");
        target.setAccessible(true);
        float cellLeft = gc.board.getLeft() + (gc.board.getRight() - gc.board.getLeft()) * 6 / 9;
        assertTrue(((com.talderix.opengl.Coordinate) target.get(gc.hintPanel)).right <= cellLeft + 0.01f);
    }

    /** The T3 input of the notes: the basic hint is cross-hatching, the full one a naked single. */
    @Test
    public void hintPanelFindsCrossHatchingThenNakedSingle() {
        GameController gc = PlayFixture.controller();
        int[] s4 = {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4};
        int[] values = {0, 0, 3, 4, 0, 0, 1, 2, 2, 1, 4, 3, 4, 3, 2, 1};
        sudoku.SudokuGrid grid = new sudoku.SudokuGrid(s4, new int[16]);
        boolean[][] marks = new boolean[16][5];
        java.util.Map<?, ?> candidates = grid.buildCandidates(values);
        for (java.util.Map.Entry<?, ?> e : candidates.entrySet()) {
            for (Object d : (java.util.List<?>) e.getValue()) {
                marks[(Integer) e.getKey()][(Integer) d] = true;
            }
        }
        grid.load(values, marks);
        assertEquals(HintFinder.Technique.CRBE, gc.hintPanel.trySolveStep(grid));
        assertTrue(gc.hintPanel.pendingCells.contains(0));
        assertEquals(1, gc.hintPanel.selectedValue);
        assertEquals(HintFinder.Technique.NAKED_SINGLE, gc.hintPanel.solveStep(grid));
        assertEquals(15, gc.hintPanel.highlightedCells.size());
    }

    /** Clearing the last cell ends the game; 110% of the stage time rates the clear MID. */
    @Test
    public void clearIsRatedByTime() {
        GameController gc = PlayFixture.controller();
        MapStage stage = PlayFixture.stage(StageType.GAME, Technique.B_1);
        stage.elapsedTime = stage.duration * 11 / 10;
        App.getInstanceOrThrow().getMapData().currentStage = stage;
        PlayFixture.load(gc, stage, 40);
        PlayFixture.place(gc, 40, SOL[40]);
        assertEquals(StarRating.MID, stage.stageStatus);
        assertEquals(StarRating.MID, stage.status);
    }

    /** Clearing the map's stage moves the map on: to the linked stage, and past a world's last stage into the next world. */
    @Test
    public void clearMovesTheMapOn() {
        MapData map = App.getInstanceOrThrow().getMapData();
        MapStage first = map.stageList.get(0);
        map.currentStage = map.worldStage = first;
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, first, 40);
        PlayFixture.place(gc, 40, SOL[40]);
        assertEquals(first.levelIndex + 1, map.currentStage.levelIndex);

        MapStage last = map.stageList.get(map.stageList.size() - 1);
        map.currentStage = map.worldStage = last;
        gc = PlayFixture.controller();
        PlayFixture.load(gc, last, 40);
        PlayFixture.place(gc, 40, SOL[40]);
        assertEquals(last.levelIndex + 1, map.currentStage.levelIndex);
        assertEquals(World.WORLD_002, map.currentStage.world);
    }

    /** Moves are saved as they are made; a new scene loads them back, undo history included. */
    @Test
    public void stageIsSavedAndResumed() {
        MapStage stage = PlayFixture.stage(StageType.GAME, Technique.B_1);
        App.getInstanceOrThrow().getPlayData().saveStageDataAtGameStart(stage);
        GameController first = PlayFixture.controller();
        PlayFixture.load(first, stage, 0, 40);
        PlayFixture.place(first, 0, SOL[0]);

        GameController second = PlayFixture.controller();
        PlayFixture.load(second, stage, 0, 40);
        App.getInstanceOrThrow().getPlayData().loadCellData(stage, second.engine, second.board);
        assertEquals(SOL[0], second.board.getUserDigit(0));
        assertEquals(0, second.board.getUserDigit(40));
        second.undo(1);
        assertEquals(0, second.board.getUserDigit(0));
        assertNull(second.board.getConflictBytes());
    }

    /** A tap at the centre of the timer bar's left button leaves the stage for the map (bar: the top 192 pixels; button: 0.55 bar heights in). */
    @Test
    public void barLeftButtonLeavesTheStage() {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 0);
        PlayFixture.tap(gc, 192 * 0.55f, 96);
        assertEquals("finish", PlayFixture.outcome.toString());
    }

    /** A tap just above the board's top row (which starts 192 pixels down) selects no cell. */
    @Test
    public void tapAboveTheBoardSelectsNoCell() {
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.GAME, Technique.B_1), 4);
        int cursor = gc.board.getCursor();
        PlayFixture.tap(gc, 540, 182);
        assertEquals(cursor, gc.board.getCursor());
    }

    /** Share on the cleared dialog hands the stage's label and the cleared title to the share sheet. */
    @Test
    public void clearedShareStartsASendIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameController gc = PlayFixture.controller(activity);
        MapStage stage = PlayFixture.stage(StageType.GAME, Technique.B_1);
        PlayFixture.load(gc, stage, 40);
        gc.onChange(gc.clearedDialog, 3);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stage.getLabel(activity) + " Cleared!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The map's first gate stage with a 1 ms limit, drawn until time is up and the time-up panel has slid in. */
    private static GameController timedOutOnTheGate() {
        MapData map = App.getInstanceOrThrow().getMapData();
        MapStage lock = map.stageList.stream().filter(s -> s.stageType == StageType.EPISODE_LOCK).findFirst().get();
        map.currentStage = map.worldStage = lock;
        lock.duration = 1;
        lock.puzzleNo = 1;   // the puzzle in play, so the clock's restart keeps the stage's state
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, lock, 40);
        PlayFixture.draw(gc, 200);
        assertTrue(gc.timeUpOverlay.isVisible());
        return gc;
    }

    /** Time up, centre: short of 7 coins, no minutes and the panel stays; with 7, they are taken for three minutes. */
    @Test
    public void timeUpCentreButtonSellsThreeMinutesForSevenCoins() {
        GameController gc = timedOutOnTheGate();
        PropertyData data = App.getInstanceOrThrow().getPropertyData();
        data.addCoin(6 - data.getCoins());
        gc.onChange(gc.timeUpOverlay, 5);
        PlayFixture.settle(gc.timeUpOverlay);
        assertTrue(gc.timeUpOverlay.isVisible());
        assertEquals(1, gc.getStage().duration);

        data.addCoin(1);
        gc.onChange(gc.timeUpOverlay, 5);
        PlayFixture.settle(gc.timeUpOverlay);
        assertFalse(gc.timeUpOverlay.isVisible());
        assertEquals(1 + 180000, gc.getStage().duration);
        assertEquals(0, data.getCoins());
    }

    /** Time up on the gate's stage, OK: the clock runs on past the limit, and a clear then leaves the gate shut. */
    @Test
    public void timeUpOkRunsOnWithNoLimitAndTheClearLeavesTheGateShut() {
        GameController gc = timedOutOnTheGate();
        MapStage lock = gc.getStage();
        gc.onChange(gc.timeUpOverlay, 4);
        PlayFixture.settle(gc.timeUpOverlay);
        PlayFixture.draw(gc, 20);
        assertFalse(gc.timeUpOverlay.isVisible());
        assertEquals(GameTimerView.TimerState.IN_PROGRESS, gc.timer.getState());

        PlayFixture.place(gc, 40, SOL[40]);
        assertEquals(StarRating.NOT_YET, lock.status);
        assertSame(lock, App.getInstanceOrThrow().getMapData().currentStage);
    }
}
