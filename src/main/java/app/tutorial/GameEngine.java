/*
 * Runs one puzzle session. Taps on the number pad and on cells reach onNumberPressed,
 * selectNoneMode and onCellSelected, which write digits or pencil marks into the board, record
 * each change in a byte history, then save progress and refresh the pad counts. The history list,
 * together with undoCount, drives undoStep and redoStep, and it is saved and restored as raw bytes
 * through getHistoryBytes and setHistory. Mistake checks and bulk pencil-mark fills are replayed
 * cell by cell on the main looper by small Handler classes, while technique hints run SudokuGrid
 * over a snapshot of the board. Preferences load on a single-thread executor before play,
 * startCountDown starts the timer, and gameEnded, set by completion or onTimeUp, stops further
 * input.
 */
package app.tutorial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.debug.DebugFlags;
import app.game.GameConstants.MarkerLevel;
import app.game.GameConstants.PendingState;
import app.game.GameConstants.StageType;
import app.game.GameConstants.StarRating;
import app.game.GameConstants.Toggle;
import app.game.menu.MapStage;
import item.ItemKind;
import logging.LogLevel;
import app.util.AppUtils;
import com.talderix.MyException;
import com.talderix.MyFatalException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.AnalyticsEvent;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import sudoku.HintFinder.Technique;
import sudoku.SudokuGrid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameEngine implements Selectable, GridBoardView.MarkerListener {
    /**
     * Shared zero-length result that toByteArray returns for an empty set, so an empty set never
     * allocates a new array.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];
    // Pairs of (signed cell index + 1, digit * 10 + pending state ordinal); the cell sign flips between user actions.
    private final List<Byte> history;
    /**
     * Single worker thread: runPreferenceLoad and runPreferenceLoadAsync queue PreferenceLoadTask
     * on it, so preference loads run one at a time in submission order.
     */
    private final ExecutorService executor;
    private final GameController view;
    private final GridBoardView board;
    private final GameTimerView stageProvider;
    private final GameEffect eventLogger;
    private final TutorialOverlay hintController;
    private final BoardView storage;
    /**
     * Solution digit for each cell, sized to the board's cellCount and filled by setAnswers.
     * isSolved, computeMistakes and afterCellCleared compare the board against it.
     */
    private final byte[] answers;
    /**
     * Reused buffer of counts per digit, with index 0 for empty cells and 1..blockSize for digits.
     * countCellsByValue overwrites and returns it, so a caller must not keep the array across
     * calls.
     */
    private final int[] cellCounts;
    /**
     * Number of pairs at the end of history that are currently undone. The entries from size -
     * undoCount*2 onward are redo material, and the next recordHistory drops them.
     */
    private int undoCount;
    /**
     * Set by requestHint and read by startCountDown, which then applies a technique hint before
     * play. resetHintState clears it.
     */
    private boolean techniqueHintApply;
    /**
     * With ON, a digit is chosen first and then applied to each tapped cell; otherwise a pressed
     * digit goes straight into the cursor cell.
     */
    private Toggle assistMode;
    /**
     * In assist mode, true means tapped cells are erased rather than filled. selectNoneMode sets
     * it, and onNumberPressed clears it.
     */
    private boolean autoMode;
    /**
     * Raised by loadSet when a non-empty set is restored, so that startCountDown makes storage
     * visible at game start.
     */
    private boolean hasPendingPencilmarks;
    private PencilmarkHandler handler;
    private MistakeCheckHandler mistakeHandler;
    /**
     * NONE means key presses write digits; any other state makes inputNumber toggle a pencil mark
     * in that state instead.
     */
    private PendingState hintTechnique;
    /**
     * Upper bound for cycleHintTechnique, which wraps back to ordinal 0 after reaching it.
     */
    private PendingState maxHintTechnique;
    /**
     * Set once the puzzle is completed or time runs out. Each tap handler returns early while it
     * is true, and startCountDown resets it.
     */
    private boolean gameEnded;
    /**
     * These four options are loaded by loadPreferences and written back by their setters. The
     * values assigned in the constructor are the defaults used when nothing is stored.
     */
    private boolean autoPencilmarkEnabled;
    private boolean checkMistakeEnabled;
    private boolean markerEnabled;
    private boolean autoTechniqueEnabled;

    /**
     * Fields get their defaults before any preference load. answers is sized by the board's
     * cellCount, and cellCounts by blockSize + 1 so that index blockSize is usable.
     */
    GameEngine(GameController view, GridBoardView grid, GameTimerView stageProvider, GameEffect eventLogger, TutorialOverlay hintController, BoardView storage) {
        this.history = new ArrayList<>();
        this.undoCount = 0;
        this.assistMode = Toggle.OFF;
        this.autoMode = false;
        this.hintTechnique = PendingState.NONE;
        this.maxHintTechnique = PendingState.PENDING1;
        this.autoPencilmarkEnabled = true;
        this.checkMistakeEnabled = false;
        this.markerEnabled = true;
        this.autoTechniqueEnabled = true;
        this.view = view;
        this.board = grid;
        this.stageProvider = stageProvider;
        this.eventLogger = eventLogger;
        this.hintController = hintController;
        this.storage = storage;
        this.executor = Executors.newSingleThreadExecutor();
        this.answers = new byte[grid.cellCount];
        this.cellCounts = new int[grid.blockSize + 1];
    }

    /**
     * Sends an INFO-level line tagged GameEngine to the Crashlytics log.
     */
    private static void logDebug(String msg) {
        CrashlyticsLogger.logWithPriority(LogLevel.INFO, "GameEngine", msg);
    }

    /**
     * These static accessors and the two setters below let the nested handler and task classes
     * reach engine state through the engine reference they hold.
     */
    static PencilmarkHandler getHandler(GameEngine engine) {
        return engine.handler;
    }

    static MistakeCheckHandler getMistakeHandler(GameEngine engine) {
        return engine.mistakeHandler;
    }

    static GridBoardView getBoard(GameEngine engine) {
        return engine.board;
    }

    static GameController getView(GameEngine engine) {
        return engine.view;
    }

    static void setHandler(GameEngine engine, PencilmarkHandler handler) {
        engine.handler = handler;
    }

    static void setMistakeHandler(GameEngine engine, MistakeCheckHandler mistakeHandler) {
        engine.mistakeHandler = mistakeHandler;
    }

    /**
     * Used by PencilmarkHandler. It passes isInitial straight to recordStep and returns that
     * result.
     */
    static boolean addHistoryEntry(GameEngine engine, boolean isInitial, int index, int value) {
        return engine.recordStep(isInitial, index, value);
    }

    /**
     * Called from PreferenceLoadTask, so when reached this way loadPreferences runs on the
     * executor thread.
     */
    static void reloadPreferences(GameEngine engine, MapStage stage) {
        engine.loadPreferences(stage);
    }

    /**
     * Clears the conflict flag of each cell in getConflictBytes that a fresh computeMistakes run
     * no longer marks; cells still judged wrong keep their flag. With detailOnly true,
     * computeMistakes never returns null and adds no empty-cell warnings, so this pass only
     * removes flags and never adds any.
     */
    private void removeInvalidPencilmarks() {
        byte[] originals = this.board.getConflictBytes();
        if (originals != null) {
            SudokuGrid.Result toCheck = computeMistakes(this.stageProvider.getStage(), true);
            if (toCheck != null) {
                boolean[] markers = toCheck.cells;
                for (byte b : originals) {
                    if (!markers[b]) {
                        this.board.setConflict(b, false);
                    }
                }
            }
        }
    }

    /**
     * Runs after inputNumber has saved and refreshed. When the overlay is running and the cell now
     * holds its answer digit, the overlay advances one stage; storage is told about the cell only
     * while it has pending cells.
     */
    private void afterCellCleared(int index) {
        if (this.hintController.isRunning() && this.board.getDigit(index) == this.answers[index]) {
            this.hintController.nextStage();
        }
        if (!this.storage.pendingCells.isEmpty()) {
            this.storage.onCellResolved(index);
        }
    }

    /**
     * Builds a dump of the stage identity and the solver's values, shapes, colors and candidates,
     * then throws it as MyException inside its own try so that the local catch handles it. With
     * DebugFlags.enabled it is rethrown as RuntimeException and stops execution; otherwise it is
     * logged to Crashlytics under msg and the caller carries on.
     */
    private void reportHeuristicError(MapStage stage, SudokuGrid solver, String msg) {
        try {
            StringBuilder sb = new StringBuilder();
            int size = solver.getSize();
            sb.append("Heuristic Solver Error!!!! ");
            sb.append(msg);
            sb.append("{stageNo:");
            sb.append(stage.iconIndex);
            sb.append("|puzzleNo:");
            sb.append(stage.puzzleNo);
            sb.append("|difficulty:");
            sb.append(stage.theme);
            sb.append("|expect:");
            sb.append(stage.theme.kind);
            sb.append("}{ cellAll:");
            for (int i3 = 0; i3 < size; i3++) {
                sb.append(solver.valueAt(i3));
                sb.append(",");
            }
            sb.append(" cellShape:");
            for (int i4 = 0; i4 < size; i4++) {
                sb.append(solver.shapeAt(i4));
                sb.append(",");
            }
            sb.append(" cellColor:");
            for (int i5 = 0; i5 < size; i5++) {
                sb.append(solver.colorAt(i5));
                sb.append(",");
            }
            sb.append(" pending:");
            for (int i7 = 0; i7 < size; i7++) {
                sb.append(solver.candidatesOf(i7));
                sb.append(",");
            }
            // The short message is logged before the throw, so it is recorded even when the full
            // dump is rethrown.
            String str = msg + " stageNo:" + stage.iconIndex;
            logDebug(str);
            throw new MyException(sb.append("} EOF").toString());
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                throw new RuntimeException(e);
            }
            CrashlyticsLogger.logException(msg, e);
        }
    }

    /**
     * Finishes a solved puzzle: stops the timer, rates the stage, adds stars, saves the clear,
     * advances map progress, plays the end effect and reports analytics. Callers set gameEnded
     * right after it returns.
     */
    private void completeGame() {
        String str;
        boolean usePencilMark = false;
        long now = System.currentTimeMillis();
        this.stageProvider.setTimerState(GameTimerView.TimerState.END, now);
        this.board.resetMarker();
        MapStage current = this.stageProvider.getStage();
        boolean wasUnlocked = current.unlocked;
        StarRating oldStatus = current.status;
        // Tutorial stages always rate HIGH. Other stages are rated from their record, and the
        // stored status only rises, and only when the stage was already unlocked.
        if (current.stageType == StageType.TUTORIAL) {
            StarRating newStatus = StarRating.HIGH;
            current.stageStatus = newStatus;
            current.status = newStatus;
        } else {
            current.lastElapsed = this.stageProvider.getElapsedTime();
            current.stageStatus = StarRating.rateByRecord(current);
            if (wasUnlocked && current.stageStatus.index > oldStatus.index) {
                current.status = current.stageStatus;
            }
        }
        // bestTime keeps the lowest elapsed time recorded so far.
        if (current.lastElapsed < current.bestTime) {
            current.bestTime = current.lastElapsed;
        }
        // starsGained is the rise in status index. For example, an old index of 1 and a new index
        // of 3 give 2, and an unchanged status gives 0.
        current.starsGained = current.status.index - oldStatus.index;
        App.getInstanceOrThrow().getPropertyData().addStars(current.starsGained);
        if (wasUnlocked) {
            App.getInstanceOrThrow().getPropertyData().initLives(now);
        }
        App.getInstanceOrThrow().getPlayData().saveClearedStageData(current, true);
        Objects.toString(current.status);
        int oldMaxNo = App.getInstanceOrThrow().getMapData().currentStage.iconIndex;
        boolean isAllMaxUpdated = false;
        // Map progress moves only when the stage rating is not NOT_YET. Without a linked stage,
        // advanceStage runs when the map's currentStage is on this level. With a linked stage,
        // worldStage and currentStage each jump to it when they sat on this level. isAllMaxUpdated
        // records whether currentStage moved.
        if (current.status != StarRating.NOT_YET) {
            MapStage nextStage = current.getLinkedStage();
            if (nextStage == null) {
                if (App.getInstanceOrThrow().getMapData().currentStage.isSameLevel(current)) {
                    isAllMaxUpdated = true;
                    App.getInstanceOrThrow().getMapData().advanceStage();
                }
            } else {
                if (App.getInstanceOrThrow().getMapData().worldStage.isSameLevel(current)) {
                    App.getInstanceOrThrow().getMapData().worldStage = nextStage;
                }
                if (App.getInstanceOrThrow().getMapData().currentStage.isSameLevel(current)) {
                    isAllMaxUpdated = true;
                    App.getInstanceOrThrow().getMapData().currentStage = nextStage;
                    App.getInstanceOrThrow().getMapData().advanceWorld();
                }
            }
        }
        // The pad is refreshed and storage hidden before the completion effect plays.
        refreshView();
        this.storage.setVisible(false);
        if (wasUnlocked) {
            this.eventLogger.play(GameEffect.EffectType.COMPLETE_CLEARED);
        } else {
            this.eventLogger.play(GameEffect.EffectType.COMPLETE_NOT_CLEARED);
        }
        Map new_params = new HashMap<>();
        boolean isTutorial = current.stageType == StageType.TUTORIAL;
        // Stage number zero-padded to five digits, so an iconIndex of 42 becomes "00042|".
        String param_stage_info = String.format(Locale.US, "%05d|", current.iconIndex);
        String param_stage_time = isTutorial ? "Tutorial" : AppUtils.helper.formatMinutesSeconds(current.lastElapsed);
        int size = this.history.size();
        // Odd indexes hold the value entries. A nonzero last decimal digit marks a pencil-mark
        // entry, either an addition or a removal; Java's remainder keeps the sign, so -31 % 10 is
        // -1 and still counts.
        for (int i = 1; i < size; i += 2) {
            if (this.history.get(i).byteValue() % 10 != 0) {
                usePencilMark = true;
                break;
            }
        }
        boolean param_use_pencilmark = usePencilMark;
        new_params.put("Stage", param_stage_info);
        new_params.put("Time", param_stage_time);
        new_params.put("AutoPencilmark", String.valueOf(current.rank1));
        new_params.put("CheckMistake", String.valueOf(current.rank2));
        new_params.put("Marker", String.valueOf(current.rank3));
        new_params.put("TechniqueHint", String.valueOf(current.rank4));
        new_params.put("UseFreeAutoPencilmark", String.valueOf(ItemKind.AUTO_PENCILMARK.used));
        new_params.put("UsePencilmark", String.valueOf(param_use_pencilmark));
        AnalyticsEvent.GAME_Result.track(new_params);

        if (!isAllMaxUpdated) {
            str = "|1st=x";
        } else {
            str = "|1st=o";
        }
        String param_1st = str;
        String param_try = "|try=" + current.playCount;
        // Read after the progression step, so it logs the positions the player moves on to.
        String param_max = "| -> tryingStageNoOfAll:" + App.getInstanceOrThrow().getMapData().currentStage.iconIndex + "|tryingStageNoInThisWorld:" + App.getInstanceOrThrow().getMapData().worldStage.iconIndex;
        String eventLogValue = new_params + param_1st + param_try + param_max;
        CrashlyticsLogger.logVerbose("GameEngine.gameCompleted " + eventLogValue);
        // A GAME or TUTORIAL stage cleared on its first play is expected to move currentStage.
        // When it did not, the analytics parameters are reported as an exception.
        if ((current.stageType == StageType.GAME || current.stageType == StageType.TUTORIAL) && current.playCount <= 1 && !isAllMaxUpdated) {
            CrashlyticsLogger.reportThrowable(new MyException("IllegalState 1stTry:x,try:1|" + new_params));
        }
    }

    /**
     * Chooses how an entry joins the history: true appends it to the previous entry's action,
     * false starts a new action. It always returns true, so callers thread it as flag =
     * recordStep(flag, ...) and the first change of a batch opens an action while the rest join
     * it.
     */
    private boolean recordStep(boolean isInitial, int index, int value) {
        if (isInitial) {
            appendHistory(index, value);
            return true;
        }
        recordHistory(index, value);
        return true;
    }

    // Adds an entry to the same user action as the previous entry (same cell sign).
    private void appendHistory(int cellIndex, int noteCode) {
        // Needs at least one pair already in history, because the sign is read from the cell code
        // two positions from the end. For example, after [5, 30], appendHistory(4, 31) adds 5 and
        // 31, keeping the positive sign, so undo treats both pairs as one action.
        List<Byte> list = this.history;
        boolean isPositive = list.get(list.size() - 2).byteValue() > 0;
        List<Byte> list2 = this.history;
        int iAbs = Math.abs(cellIndex);
        // Cell codes store index + 1 so that index 0 can still carry a sign. The byte cast keeps a
        // value only while it lies in -128..127.
        list2.add((byte) ((isPositive ? 1 : -1) * (iAbs + 1)));
        this.history.add((byte) noteCode);
    }

    /**
     * Converts a set of cell indexes to bytes in the set's iteration order, narrowing each int to
     * a byte.
     */
    private byte[] toByteArray(Set<Integer> values) {
        int size = values.size();
        if (size == 0) {
            return EMPTY_BYTES;
        }
        byte[] output = new byte[size];
        int i = 0;
        for (Integer intObj : values) {
            output[i] = (byte) intObj.intValue();
            i++;
        }
        return output;
    }

    /**
     * Null or empty input returns false and leaves the target set unchanged. Otherwise the set's
     * content is replaced and hasPendingPencilmarks is raised.
     */
    private boolean loadSet(byte[] values, Set<Integer> targetSet) {
        if (values == null || values.length == 0) {
            return false;
        }
        targetSet.clear();
        for (byte value : values) {
            targetSet.add(Integer.valueOf(value));
        }
        this.hasPendingPencilmarks = true;
        return true;
    }

    /**
     * Moves the board cursor to the cell. When the overlay is running and the cell has no digit
     * yet, the overlay is told which cell was selected.
     */
    private void clearCell(int index) {
        this.board.setCursor(index);
        if (this.hintController.isRunning() && this.board.getDigit(index) == 0) {
            this.hintController.selectValue(index);
        }
    }

    /**
     * Handles one key press on a cell, in either pencil mode or digit mode. Every path except
     * completion then saves, refreshes and runs afterCellCleared.
     */
    private void inputNumber(int cellIndex, int digit) {
        // A changed cell drops any earlier conflict flag before its new content is judged.
        this.board.setConflict(cellIndex, false);
        boolean itemState = false;
        // Pencil mode clears any user digit first, which opens an action; itemState then makes the
        // mark entry join that action, or start a new one when no digit was cleared.
        if (this.hintTechnique != PendingState.NONE) {
            if (this.board.getUserDigit(cellIndex) != 0) {
                this.board.setUserDigit(cellIndex, 0);
                itemState = recordStep(false, cellIndex, 0);
            }
            PendingState itemState2 = this.board.getCellState(cellIndex, digit);
            if (itemState2 != PendingState.NONE) {
                this.board.setCellState(cellIndex, digit, PendingState.NONE);
                // Removals store the negated code. For example, digit 4 in state ordinal 2 is
                // recorded as -42, which undoStep turns back into that state.
                recordStep(itemState, cellIndex, (digit * 10 + itemState2.ordinal()) * -1);
            } else {
                this.board.setCellState(cellIndex, digit, this.hintTechnique);
                recordStep(itemState, cellIndex, (digit * 10) + this.hintTechnique.ordinal());
            }
        } else if (this.board.getUserDigit(cellIndex) != digit) {
            this.board.setUserDigit(cellIndex, digit);
            // Completion is checked right after the digit is written. The entry is recorded first
            // so the saved history includes the final move, and the method returns without saving
            // or refreshing here.
            if (isSolved()) {
                recordStep(false, cellIndex, digit * 10);
                logDebug("inputNumber gameEnded (false expected) : " + this.gameEnded + " -> false will call gameCompleted()");
                // gameEnded guards against completing twice; a second attempt is only reported.
                if (!this.gameEnded) {
                    completeGame();
                    this.gameEnded = true;
                } else {
                    CrashlyticsLogger.reportThrowable(new MyFatalException("inputNumber CANNOT call gameCompleted."));
                }
                this.board.animateSolve(cellIndex);
                return;
            }
            // When the board is not solved, the region check runs and inputAnswerCandidate records
            // the digit entry, either alone or together with candidate removals.
            this.board.checkRegionComplete(cellIndex);
            inputAnswerCandidate(cellIndex, digit);
        } else {
            // Pressing the digit the cell already holds clears it. The value 0 is a digit entry
            // that undoStep resolves by searching back for the cell's earlier digit.
            this.board.setUserDigit(cellIndex, 0);
            recordStep(false, cellIndex, 0);
        }
        saveProgress();
        refreshView();
        afterCellCleared(cellIndex);
    }

    /**
     * Assist mode comes from storage only when the stage allows it: a missing or unparsable stored
     * value keeps the current mode, and other stages force OFF. Each boolean is read with its
     * current value as the default, so a missing key leaves the option unchanged.
     */
    private void loadPreferences(MapStage stage) {
        if (stage.numLockAble) {
            String prCA = Pref.get(App.getInstanceOrThrow()).loadString("PrCA", null);
            Toggle toggleValueOf = (Toggle) AppUtils.helper.enumFromString(Toggle.class, prCA);
            if (toggleValueOf == null) {
                toggleValueOf = this.assistMode;
            }
            this.assistMode = toggleValueOf;
        } else {
            this.assistMode = Toggle.OFF;
        }
        this.autoPencilmarkEnabled = Pref.get(App.getInstanceOrThrow()).loadBoolean("PrCD", this.autoPencilmarkEnabled);
        this.markerEnabled = Pref.get(App.getInstanceOrThrow()).loadBoolean("PrCF", this.markerEnabled);
        this.checkMistakeEnabled = Pref.get(App.getInstanceOrThrow()).loadBoolean("PrCE", this.checkMistakeEnabled);
        this.autoTechniqueEnabled = Pref.get(App.getInstanceOrThrow()).loadBoolean("PrCG", this.autoTechniqueEnabled);
        this.view.setAssistIndicator(this.assistMode == Toggle.ON);
    }

    // Drops the undone entries and starts a new user action with the opposite cell sign.
    private void recordHistory(int index, int value) {
        // Discards redo material first: the last undoCount pairs are removed, so a new action
        // after an undo ends any chance to redo. For example, with 6 entries and undoCount 1,
        // boundary is 4 and the last pair goes.
        int boundary = this.history.size() - (this.undoCount * 2);
        while (this.history.size() > boundary) {
            this.history.remove(this.history.size() - 1);
        }
        // The new action takes the opposite sign of the previous cell code, or positive on an
        // empty history, so neighbouring actions always differ in sign. undoStep and redoStep stop
        // at that sign change. For example, after a previous code of 6, index 2 is stored as -3.
        boolean isPositive = this.history.size() < 2 || this.history.get(this.history.size() - 2).byteValue() <= 0;
        List<Byte> list = this.history;
        int iAbs = Math.abs(index);
        list.add((byte) ((isPositive ? 1 : -1) * (iAbs + 1)));
        this.history.add((byte) value);
        this.undoCount = 0;
    }

    /**
     * Hands the candidate map to PencilmarkDispatcher, which fills the marks cell by cell on the
     * main looper. flag decides whether the first addition joins the current action.
     */
    private void dispatchPencilmarks(Map map, boolean flag) {
        PencilmarkDispatcher.start(new PencilmarkDispatcher(), this, map, flag);
    }

    /**
     * If no peer cell holds a mark for value, the digit is recorded alone. Otherwise the marks are
     * removed at once when the marker is off or the overlay is running, with saving left to
     * inputNumber. With the marker on, the view is asked to confirm, and no history entry is
     * written here.
     */
    private void inputAnswerCandidate(int index, int value) {
        if (!hasRemovableCandidate(index, value)) {
            recordStep(false, index, value * 10);
        } else if (!this.markerEnabled || this.hintController.isRunning()) {
            removeRelatedCandidates(index, value, false);
        } else {
            this.view.showCandidateConfirm(index, value);
        }
    }

    private boolean hasCandidate(int index, int value) {
        return this.board.getCellState(index, value) != PendingState.NONE;
    }

    /**
     * Redo needs at least one undone pair.
     */
    private boolean canRedo() {
        return this.history.size() > 0 && this.undoCount > 0;
    }

    /**
     * Undo needs at least one pair still applied. For example, 6 entries with undoCount 2 leave
     * one applied pair, so this returns true; with undoCount 3 it returns false.
     */
    private boolean canUndo() {
        return this.history.size() > this.undoCount * 2;
    }

    /**
     * Looks for a mark of value in any cell that shares a unit with index, returning at the first
     * hit. The units are its row (taken as blockSize consecutive cells), its column (stepping by
     * blockSize), the cells whose getValue equals its own, and the cells linked through getNote.
     * The cell itself is included in each scan.
     */
    private boolean hasRemovableCandidate(int index, int value) {
        int row = this.board.rowOf(index);
        int i2 = this.board.blockSize * row;
        while (i2 < this.board.blockSize * (row + 1)) {
            if (hasCandidate(i2, value)) {
                return true;
            }
            i2++;
        }
        int i3 = this.board.columnOf(index);
        while (i3 < this.board.cellCount) {
            if (hasCandidate(i3, value)) {
                return true;
            }
            i3 += this.board.blockSize;
        }
        int blockNo = this.board.getValue(index);
        int i4 = 0;
        while (i4 < this.board.cellCount) {
            if (this.board.getValue(i4) == blockNo && hasCandidate(i4, value)) {
                return true;
            }
            i4++;
        }
        // getNote is read as up to two decimal digits, and cells are linked when a nonzero digit
        // of this cell matches either digit of the other. For example, note 23 gives 3 and 2, so a
        // cell with note 30 is linked through 3.
        int note = this.board.getNote(index);
        int c1 = note % 10;
        int c2 = (note / 10) % 10;
        for (int j = 0; j < this.board.cellCount; j++) {
            int otherNote = this.board.getNote(j);
            int oc1 = otherNote % 10;
            int oc2 = (otherNote / 10) % 10;
            if (((c1 != 0 && (c1 == oc1 || c1 == oc2)) || (c2 != 0 && (c2 == oc1 || c2 == oc2))) && hasCandidate(j, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares getDigit of each cell with answers and returns false at the first difference, so
     * true means the whole board matches.
     */
    private boolean isSolved() {
        int i = 0;
        while (i < this.board.cellCount) {
            if (this.board.getDigit(i) != this.answers[i]) {
                return false;
            }
            i++;
        }
        logDebug("checkAnswerCorrects true");
        return true;
    }

    /**
     * Snapshots the board and marks mistakes. Cells whose digit differs from the answer are
     * mistakes, empty cells with marks feed the candidate table, and empty cells without marks are
     * recorded separately. SudokuGrid conflict checking runs only when marks exist and the theme
     * is advanced; otherwise the error and warning counts stay 0, but digit mistakes still count.
     */
    private SudokuGrid.Result computeMistakes(MapStage stage, boolean detailOnly) {
        int errorCount;
        int warningCount;
        boolean[] mistakes = new boolean[this.board.cellCount];
        boolean[] emptyCells = new boolean[this.board.cellCount];
        int[] shapes = new int[this.board.cellCount];
        int[] colors = new int[this.board.cellCount];
        int[] digits = new int[this.board.cellCount];
        // One row per cell and one column per digit; column 0 stays unused so a digit indexes its
        // column directly.
        boolean[][] candidates = new boolean[this.board.cellCount][this.board.blockSize + 1];
        boolean hasEmptyCell = false;
        boolean hasPencilmarks = false;
        boolean hasAnswerDiff = false;
        for (int i = 0; i < this.board.cellCount; i++) {
            shapes[i] = this.board.getValue(i);
            colors[i] = this.board.getNote(i);
            digits[i] = this.board.getDigit(i);
            if (digits[i] == 0) {
                boolean noMarks = true;
                for (int j = 1; j <= this.board.blockSize; j++) {
                    if (this.board.getCellState(i, j) != PendingState.NONE) {
                        candidates[i][j] = true;
                        hasPencilmarks = true;
                        noMarks = false;
                    }
                }
                if (noMarks) {
                    emptyCells[i] = true;
                    hasEmptyCell = true;
                }
            } else if (digits[i] != this.answers[i]) {
                mistakes[i] = true;
                hasAnswerDiff = true;
            }
        }
        if (hasPencilmarks && stage.theme.advanced) {
            SudokuGrid heuristic = new SudokuGrid(shapes, colors);
            SudokuGrid.Result result = heuristic.findConflicts(digits, this.answers, candidates, false);
            errorCount = result.errors;
            warningCount = result.warnings;
            for (int j2 = 0; j2 < result.cells.length; j2++) {
                if (result.cells[j2]) {
                    mistakes[j2] = true;
                    hasAnswerDiff = true;
                }
            }
            // When empty cells remain and auto technique is on, the view gets a hint preview and
            // null is returned, so checkMistakes skips the animation. With detailOnly true this
            // never happens.
            if (!detailOnly && hasEmptyCell && this.autoTechniqueEnabled) {
                this.view.showHintPreview(hasAnswerDiff, errorCount, warningCount, mistakes, emptyCells);
                return null;
            }
            // With mistake checking on, each empty unmarked cell also counts as a mistake and adds
            // one warning.
            if (this.checkMistakeEnabled && !detailOnly) {
                for (int j3 = 0; j3 < this.board.cellCount; j3++) {
                    if (emptyCells[j3]) {
                        mistakes[j3] = true;
                        warningCount++;
                        hasAnswerDiff = true;
                    }
                }
            }
        } else {
            errorCount = 0;
            warningCount = 0;
        }
        return new SudokuGrid.Result(hasAnswerDiff, errorCount, warningCount, mistakes);
    }

    /**
     * The three loaders below share loadSet, and each fills one of storage's sets.
     */
    private boolean loadPendingSet(byte[] values) {
        return loadSet(values, this.storage.pendingCells);
    }

    private boolean loadMarkedSet(byte[] values) {
        return loadSet(values, this.storage.markedCells);
    }

    private boolean loadConfirmedSet(byte[] values) {
        return loadSet(values, this.storage.lockedCells);
    }

    /**
     * Erases a cell in one action. A user digit is cleared if present; otherwise each mark from 1
     * to blockSize is removed, the first removal opening a new action and the rest joining it. A
     * cell with neither records nothing, but progress is still saved and the view refreshed.
     */
    private void eraseCandidates(int index) {
        this.board.setConflict(index, false);
        boolean itemState = false;
        if (this.board.getUserDigit(index) != 0) {
            this.board.setUserDigit(index, 0);
            recordStep(false, index, 0);
        } else {
            int value = 1;
            while (value <= this.board.blockSize) {
                PendingState currentState = this.board.getCellState(index, value);
                if (currentState != PendingState.NONE) {
                    this.board.setCellState(index, value, PendingState.NONE);
                    itemState = recordStep(itemState, index, (value * 10 + currentState.ordinal()) * -1);
                }
                value++;
            }
        }
        saveProgress();
        refreshView();
    }

    /**
     * Fills pencil marks cell by cell on the main looper so the fill can be watched step by step.
     * The engine is held weakly, so a collected engine ends the sequence silently.
     */
    private static class PencilmarkHandler extends Handler {
        private final WeakReference engineRef;
        private int index;
        private boolean flag;
        private Map pencilmarks;
        private boolean running;

        private PencilmarkHandler(GameEngine engine) {
            super(Looper.getMainLooper());
            this.engineRef = new WeakReference(engine);
        }

        static void start(PencilmarkHandler handler, Map map, boolean flag) {
            handler.begin(map, flag);
        }

        /**
         * index restarts at 0. The first step runs at once on the calling thread, and later steps
         * arrive through delayed messages.
         */
        private void begin(Map map, boolean flag) {
            this.running = true;
            this.index = 0;
            this.pencilmarks = map;
            this.flag = flag;
            handleMessage(new Message());
        }

        @Override
        public void handleMessage(Message msg) {
            GameEngine engine = (GameEngine) this.engineRef.get();
            if (engine != null) {
                // Removing pending what-0 messages keeps only one chain alive, for example when
                // begin is called again while an earlier fill is still stepping.
                removeMessages(0);
                if (this.running) {
                    if (this.index < GameEngine.getBoard(engine).cellCount) {
                        // Cells without an entry in the map are skipped with no delay, while cells
                        // that got marks wait 48 ms before the next step.
                        final List<Integer> candidates = (List) this.pencilmarks.get(this.index);
                        long delayMillis = 0;
                        if (candidates != null) {
                            for (final Integer candidate : candidates) {
                                GameEngine.getBoard(engine).setCellState(this.index, candidate.intValue(), PendingState.PENDING1);
                                // The first call uses the caller's flag and later calls get true
                                // back. All additions of one fill therefore join a single action,
                                // together with any removals fillAllPencilmarks recorded before
                                // it.
                                this.flag = GameEngine.addHistoryEntry(engine, this.flag, this.index, (candidate.intValue() * 10) + PendingState.PENDING1.ordinal());
                            }
                            delayMillis = 48;
                        }
                        this.index++;
                        sendMessageDelayed(obtainMessage(0), delayMillis);
                        return;
                    }
                    // After the last cell, the pad counts are refreshed and the view is told the
                    // fill is done.
                    this.running = false;
                    engine.refreshView();
                    GameEngine.getView(engine).onPencilmarksDone();
                }
            }
        }
    }

    /**
     * Posts the start of a PencilmarkHandler run to the main looper. start and postToMain run on
     * the caller's thread, so the handler itself is created and started on the main thread.
     */
    private static class PencilmarkDispatcher extends Thread {
        static void start(PencilmarkDispatcher dispatcher, GameEngine engine, Map map, boolean flag) {
            dispatcher.postToMain(engine, map, flag);
        }

        private void postToMain(final GameEngine engine, final Map map, final boolean flag) {
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    PencilmarkDispatcher.startHandler(engine, map, flag);
                }
            });
        }

        /**
         * The handler is created once per engine and reused; starting it again resets its index
         * and map.
         */
        private static void startHandler(GameEngine engine, Map map, boolean flag) {
            if (GameEngine.getHandler(engine) == null) {
                GameEngine.setHandler(engine, new PencilmarkHandler(engine));
            }
            PencilmarkHandler.start(GameEngine.getHandler(engine), map, flag);
        }
    }

    /**
     * Replays a mistake result over the board. Each non-given cell gets either a conflict flag or
     * a brief highlight, 48 ms apart, and given cells pass with no delay. At the end the highlight
     * is turned off and the view receives the result.
     */
    private static class MistakeCheckHandler extends Handler {
        private final WeakReference engineRef;
        private int index;
        private boolean flagged;
        private SudokuGrid.Result result;
        private boolean running;

        private MistakeCheckHandler(GameEngine engine) {
            super(Looper.getMainLooper());
            this.engineRef = new WeakReference(engine);
        }

        static void start(MistakeCheckHandler handler, SudokuGrid.Result result) {
            handler.begin(result);
        }

        private void begin(SudokuGrid.Result result) {
            this.running = true;
            this.index = 0;
            this.result = result;
            this.flagged = false;
            handleMessage(new Message());
        }

        @Override
        public void handleMessage(Message msg) {
            GameEngine engine = (GameEngine) this.engineRef.get();
            if (engine != null) {
                removeMessages(0);
                if (this.running) {
                    if (this.index >= this.result.cells.length) {
                        this.running = false;
                        GameEngine.getBoard(engine).setShowHighlight(false);
                        GameEngine.getView(engine).onMistakeCheckDone(this.result.changed, this.result);
                        // A difference between flagged and result.changed, for example when only
                        // given cells are marked in the result, is treated as an illegal state: it
                        // is rethrown with DebugFlags.enabled and logged otherwise.
                        if (this.flagged != this.result.changed) {
                            IllegalStateException error = new IllegalStateException("checkMistake illegalState.");
                            if (DebugFlags.enabled) {
                                throw new RuntimeException(error);
                            }
                            CrashlyticsLogger.logException("GameEngine checkMistake", error);
                            return;
                        }
                        return;
                    }
                    long delayMillis = 0;
                    if (GameEngine.getBoard(engine).getGiven(this.index) == 0) {
                        if (this.result.cells[this.index]) {
                            GameEngine.getBoard(engine).setConflict(this.index, true);
                            this.flagged = true;
                        } else {
                            GameEngine.getBoard(engine).setHighlightCell(this.index);
                        }
                        delayMillis = 48;
                    }
                    this.index++;
                    sendMessageDelayed(obtainMessage(0), delayMillis);
                }
            }
        }
    }

    /**
     * Posts a run to the main looper that clears earlier conflicts and resets the highlight to
     * -100, the value the code uses for no cell. It then turns highlighting on and starts the
     * MistakeCheckHandler, which is created once and reused.
     */
    private static class MistakeCheckDispatcher extends Thread {
        static void start(MistakeCheckDispatcher dispatcher, GameEngine engine, SudokuGrid.Result result) {
            dispatcher.postToMain(engine, result);
        }

        private void postToMain(final GameEngine engine, final SudokuGrid.Result result) {
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MistakeCheckDispatcher.startHandler(engine, result);
                }
            });
        }

        private static void startHandler(GameEngine engine, SudokuGrid.Result result) {
            if (GameEngine.getMistakeHandler(engine) == null) {
                GameEngine.setMistakeHandler(engine, new MistakeCheckHandler(engine));
            }
            GameEngine.getBoard(engine).clearConflicts();
            GameEngine.getBoard(engine).setHighlightCell(-100);
            GameEngine.getBoard(engine).setShowHighlight(true);
            MistakeCheckHandler.start(GameEngine.getMistakeHandler(engine), result);
        }
    }

    /**
     * Loads preferences on the executor. The engine is held weakly, so a collected engine skips
     * the load but still counts the latch down.
     */
    private static class PreferenceLoadTask implements Runnable {
        private final WeakReference engineRef;
        private final MapStage stage;
        private final CountDownLatch latch;

        PreferenceLoadTask(GameEngine engine, MapStage stage, CountDownLatch latch) {
            this.engineRef = new WeakReference(engine);
            this.stage = stage;
            this.latch = latch;
        }

        @Override
        public void run() {
            GameEngine engine = (GameEngine) this.engineRef.get();
            try {
                if (engine != null) {
                    GameEngine.reloadPreferences(engine, this.stage);
                }
            } finally {
                // Counted down once the load has returned or failed, so a waiting thread never
                // blocks on this task.
                this.latch.countDown();
            }
        }
    }

    /**
     * Synchronized like the other tap handlers, so two of them never run at once on one engine. In
     * assist mode the digit is only selected for later taps and erase mode ends. Otherwise it is
     * entered into the cursor cell when a cursor exists (-100 means none) and the cell is not
     * given.
     */
    synchronized void onNumberPressed(int digit) {
        if (this.gameEnded) {
            return;
        }
        if (this.assistMode == Toggle.ON) {
            this.board.setSelectedDigit(digit);
            this.autoMode = false;
        } else if (this.board.getCursor() != -100 && this.board.getGiven(this.board.getCursor()) == 0) {
            this.board.setSelectedDigit(digit);
            inputNumber(this.board.getCursor(), digit);
        }
    }

    /**
     * Erase key. In assist mode it switches taps to erasing and clears the selected digit;
     * otherwise it erases the cursor cell if that cell exists and is not given.
     */
    synchronized void selectNoneMode() {
        if (this.gameEnded) {
            return;
        }
        if (this.assistMode == Toggle.ON) {
            this.autoMode = true;
            this.board.setSelectedDigit(0);
        } else if (this.board.getCursor() != -100 && this.board.getGiven(this.board.getCursor()) == 0) {
            eraseCandidates(this.board.getCursor());
        }
    }

    /**
     * In assist mode, a tap on a non-given cell moves the cursor and applies the current mode
     * there: erase, or the selected digit when one is set. Given cells are ignored. Outside assist
     * mode, clearCell has already moved the cursor to index, so the pad selects the digit that
     * cell shows.
     */
    synchronized void onCellSelected(int index) {
        if (this.gameEnded) {
            return;
        }
        if (this.assistMode == Toggle.ON) {
            if (this.board.getGiven(index) == 0) {
                clearCell(index);
                if (this.autoMode) {
                    eraseCandidates(index);
                } else if (this.board.getSelectedDigit() != 0) {
                    inputNumber(index, this.board.getSelectedDigit());
                }
            }
        } else {
            clearCell(index);
            this.board.setSelectedDigit(this.board.getDigit(this.board.getCursor()));
        }
    }

    // Re-applies the entries of one undone user action (entries sharing the same cell sign).
    void redoStep() {
        if (!canRedo()) {
            return;
        }
        // The first undone pair starts at pos + 1. For example, 8 entries with undoCount 2 give
        // pos 3, so the cell code is at 4 and the value at 5.
        int pos = this.history.size() - 1 - this.undoCount * 2;
        byte cellCode = this.history.get(pos + 1);
        boolean stepPositive = cellCode > 0;
        int cell = Math.abs(cellCode) - 1;
        byte noteCode = this.history.get(pos + 2);
        int digit = (Math.abs(noteCode) / 10) % 10;
        boolean firstStepPositive = cellCode > 0;
        int stateIdx = 0;
        boolean reachedStart;
        while (true) {
            if (stepPositive != firstStepPositive) {
                reachedStart = false;
                break;
            }
            // Each pair is applied forward: a digit entry writes its digit (0 empties the cell), a
            // positive mark code sets that state, and a negative code clears the mark. stateIdx
            // counts marks added since the last digit entry.
            PendingState note = PendingState.fromIndex(Math.abs(noteCode) % 10);
            if (note == PendingState.NONE) {
                this.board.setUserDigit(cell, digit);
                stateIdx = 0;
            } else if (noteCode > 0) {
                this.board.setCellState(cell, digit, note);
                stateIdx++;
            } else {
                this.board.setCellState(cell, digit, PendingState.NONE);
            }
            // Redo stops when nothing is left undone or when the next pair belongs to another
            // action.
            if (--this.undoCount <= 0) {
                reachedStart = true;
                break;
            }
            int nextPos = this.history.size() - 1 - this.undoCount * 2;
            byte nextCellCode = this.history.get(nextPos + 1);
            stepPositive = nextCellCode > 0;
            cell = Math.abs(nextCellCode) - 1;
            noteCode = this.history.get(nextPos + 2);
            digit = (Math.abs(noteCode) / 10) % 10;
        }
        // After a sign change, cell and noteCode are reloaded from the last pair applied, so the
        // cursor lands on it.
        if (!reachedStart) {
            int prevPos = this.history.size() - 1 - (this.undoCount + 1) * 2;
            cell = Math.abs(this.history.get(prevPos + 1).byteValue()) - 1;
            noteCode = this.history.get(prevPos + 2);
        }
        // When more than one mark was added, the cursor moves to -100 and the selected digit to 0
        // rather than pointing at one cell.
        if (stateIdx > 1) {
            cell = -100;
            noteCode = 0;
        }
        // A removal selects digit 0; otherwise the tens digit is selected, so 31 selects 3.
        byte saveDigit = noteCode < 0 ? 0 : noteCode;
        this.board.setCursor(cell);
        this.board.setSelectedDigit((saveDigit / 10) % 10);
        // After the board changes, stale conflict flags are dropped, progress is saved and the pad
        // is refreshed.
        removeInvalidPencilmarks();
        saveProgress();
        refreshView();
        boolean assistOn = this.assistMode == Toggle.ON;
        this.view.setAssistIndicator(assistOn);
    }

    // Reverts the entries of the latest user action (entries sharing the same cell sign).
    void undoStep() {
        if (!canUndo()) {
            return;
        }
        // pos indexes the value of the newest applied pair, with its cell code at pos - 1. For
        // example, 8 entries with undoCount 1 give pos 5.
        int pos = this.history.size() - 1 - this.undoCount * 2;
        byte cellCode = this.history.get(pos - 1);
        boolean stepPositive = cellCode > 0;
        int cell = Math.abs(cellCode) - 1;
        byte noteCode = this.history.get(pos);
        int digit = (Math.abs(noteCode) / 10) % 10;
        boolean firstStepPositive = cellCode > 0;
        while (true) {
            // Reached when the next pair belongs to the previous action. That action is now on
            // top, and its pair becomes the cursor target.
            if (stepPositive != firstStepPositive) {
                // Walks back through that top action's earlier mark entries, counting additions;
                // more than one clears the cursor instead of naming one cell. The walk stops at a
                // digit entry, at a sign change or near the start of history.
                int prevStep = this.undoCount + 1;
                int prevPos = this.history.size() - 1 - prevStep * 2;
                if (prevPos > 0) {
                    boolean prevPositive = this.history.get(prevPos - 1).byteValue() > 0;
                    byte prevNote = this.history.get(prevPos);
                    PendingState prevState = PendingState.fromIndex(Math.abs(prevNote) % 10);
                    int addedMarks = 0;
                    for (; prevPositive == stepPositive && prevState != PendingState.NONE; prevState = PendingState.fromIndex(Math.abs(prevNote) % 10)) {
                        if (prevNote > 0) {
                            addedMarks++;
                        }
                        if (addedMarks > 1) {
                            break;
                        }
                        prevStep++;
                        int nextPos = this.history.size() - 1 - prevStep * 2;
                        if (nextPos <= 0) {
                            break;
                        }
                        prevPositive = this.history.get(nextPos - 1).byteValue() > 0;
                        prevNote = this.history.get(nextPos);
                    }
                    if (addedMarks > 1) {
                        cell = -100;
                        noteCode = 0;
                    }
                }
                byte saveDigit = noteCode < 0 ? 0 : noteCode;
                this.board.setCursor(cell);
                this.board.setSelectedDigit((saveDigit / 10) % 10);
                break;
            }
            // Each pair is reverted: a positive mark code clears the mark, a negative code
            // restores the removed state, and a digit entry needs the digit the cell held before.
            PendingState note = PendingState.fromIndex(Math.abs(noteCode) % 10);
            if (note == PendingState.NONE) {
                // restore the digit the cell held before this entry
                int tt = 2;
                while (true) {
                    int tmp;
                    // Scans older pairs two entries at a time for the latest digit entry of the
                    // same cell; if none is found the cell is left empty. For example, with cell
                    // codes 5 and -5 and values 30 and 70, undoing 70 finds 30 and restores 3.
                    if (tt < pos) {
                        int cell_tmp = Math.abs(this.history.get((pos - 1) - tt).byteValue()) - 1;
                        int code_tmp = Math.abs(this.history.get(pos - tt).byteValue());
                        boolean isDigitEntry = code_tmp % 10 == 0;
                        if (cell_tmp != cell || !isDigitEntry) {
                            tt += 2;
                            continue;
                        }
                        tmp = (code_tmp / 10) % 10;
                    } else {
                        tmp = 0;
                    }
                    this.board.setUserDigit(cell, tmp);
                    break;
                }
            } else if (noteCode > 0) {
                this.board.setCellState(cell, digit, PendingState.NONE);
            } else {
                this.board.setCellState(cell, digit, note);
            }
            // pos <= 0 means every pair is undone, so the cursor and the selected digit are
            // cleared.
            this.undoCount++;
            pos = this.history.size() - 1 - this.undoCount * 2;
            if (pos <= 0) {
                this.board.setCursor(-100);
                this.board.setSelectedDigit(0);
                break;
            }
            byte nextCellCode = this.history.get(pos - 1);
            stepPositive = nextCellCode > 0;
            cell = Math.abs(nextCellCode) - 1;
            noteCode = this.history.get(pos);
            digit = (Math.abs(noteCode) / 10) % 10;
        }
        removeInvalidPencilmarks();
        saveProgress();
        refreshView();
        boolean assistOn = this.assistMode == Toggle.ON;
        this.view.setAssistIndicator(assistOn);
    }

    /**
     * Starts timing a loaded puzzle. A pending technique hint pauses the timer 1 ms after start,
     * plays the lock effect and applies the hint; otherwise restored pending sets make storage
     * visible. A board that is already solved here is completed at once and reported.
     */
    synchronized void startCountDown() {
        MapStage stage = this.stageProvider.getStage();
        App.getInstanceOrThrow().getPuzzleData().updateAtStartOfGame(stage);
        this.gameEnded = false;
        long startTime = System.currentTimeMillis();
        this.stageProvider.setTimerState(GameTimerView.TimerState.IN_PROGRESS, startTime);
        if (this.techniqueHintApply) {
            logDebug("countDownStart techniqueHintApply");
            this.stageProvider.setTimerState(GameTimerView.TimerState.PAUSE, startTime + 1);
            this.eventLogger.play(GameEffect.EffectType.SCREEN_LOCK);
            applyTechniqueHint(stage);
        } else if (this.hasPendingPencilmarks) {
            this.storage.setVisible(true);
        }
        StringBuilder sb = new StringBuilder(162);
        for (int i = 0; i < this.board.cellCount; i++) {
            sb.append(this.board.getDigit(i));
            sb.append(",");
        }
        logDebug("countDownStart. cellAll:" + ((Object) sb));
        if (isSolved()) {
            completeGame();
            this.gameEnded = true;
            CrashlyticsLogger.reportThrowable(new MyException("GameEngine.countDownStart Error!!"));
        }
    }

    /**
     * Counts cells for each digit from 0 to blockSize, ignoring digits outside that range. For
     * example, three 5s give counts[5] = 3. Returns the shared buffer.
     */
    int[] countCellsByValue() {
        for (int digit = 0; digit < this.cellCounts.length; digit++) {
            this.cellCounts[digit] = 0;
        }
        for (int i = 0; i < this.board.cellCount; i++) {
            for (int digit2 = 0; digit2 < this.board.blockSize + 1; digit2++) {
                if (this.board.getDigit(i) == digit2) {
                    int[] counts = this.cellCounts;
                    counts[digit2] = counts[digit2] + 1;
                }
            }
        }
        return this.cellCounts;
    }

    /**
     * Queues the preference load and starts a random puzzle load, passing excludedPuzzleNo on.
     * Both receive the same latch, so a waiting thread can tell when they have finished.
     */
    void runPreferenceLoad(MapStage stage, int excludedPuzzleNo, CountDownLatch latch) {
        this.executor.execute(new PreferenceLoadTask(this, stage, latch));
        App.getInstanceOrThrow().getPuzzleData().loadRandomPuzzleAsync(stage, this, this.board, excludedPuzzleNo, latch);
    }

    /**
     * Same as runPreferenceLoad, but the stage's own puzzle is loaded.
     */
    void runPreferenceLoadAsync(MapStage stage, CountDownLatch latch) {
        this.executor.execute(new PreferenceLoadTask(this, stage, latch));
        App.getInstanceOrThrow().getPuzzleData().loadPuzzleAsync(stage, this, this.board, latch);
    }

    /**
     * Updates the option for this session. It is stored only when persist is true, so a
     * non-persisted value holds only until the next preference load.
     */
    void setAutoPencilmark(boolean enabled, boolean persist) {
        this.autoPencilmarkEnabled = enabled;
        if (persist) {
            Pref.get(App.getInstanceOrThrow()).saveBoolean("PrCD", this.autoPencilmarkEnabled);
        }
    }

    void setCheckMistake(boolean enabled, boolean persist) {
        this.checkMistakeEnabled = enabled;
        if (persist) {
            Pref.get(App.getInstanceOrThrow()).saveBoolean("PrCE", this.checkMistakeEnabled);
        }
    }

    /**
     * Always persisted, unlike setAutoPencilmark and setCheckMistake.
     */
    void setAutoTechnique(boolean enabled) {
        this.autoTechniqueEnabled = enabled;
        Pref.get(App.getInstanceOrThrow()).saveBoolean("PrCG", this.autoTechniqueEnabled);
    }

    void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /**
     * setHistory leaves undoCount alone, so a restore sets both. undoStep and redoStep index the
     * history with this value, so it must not exceed half the history length.
     */
    void setHistoryIndex(int undoCount) {
        this.undoCount = undoCount;
    }

    /**
     * Saves progress and plays the time-up effect only once. gameEnded then blocks all tap input.
     */
    synchronized void onTimeUp() {
        CrashlyticsLogger.logVerbose("GameEngine.onTimeUp gameEnded : " + this.gameEnded);
        if (!this.gameEnded) {
            saveProgress();
            this.eventLogger.play(GameEffect.EffectType.TIME_UP);
            this.gameEnded = true;
        }
    }

    /**
     * Clears the technique-hint request and the pending-set flag and empties storage's sets, so
     * the next startCountDown neither applies a hint nor shows storage.
     */
    void resetHintState() {
        this.storage.deactivate();
        this.techniqueHintApply = false;
        this.hasPendingPencilmarks = false;
        this.storage.clearSets();
    }

    /**
     * Colors each pad digit by how often it appears: more than blockSize is RED, exactly blockSize
     * is GRAY, and fewer is WHITE. With blockSize 9, ten 4s turn 4 red. Index 0, the empty-cell
     * count, is skipped, and the undo and redo buttons follow canUndo and canRedo.
     */
    void refreshView() {
        int[] values = countCellsByValue();
        for (int i = 1; i < values.length; i++) {
            if (values[i] > this.board.blockSize) {
                this.view.setCountColor(i, DialPad.DialTone.RED);
            } else if (values[i] == this.board.blockSize) {
                this.view.setCountColor(i, DialPad.DialTone.GRAY);
            } else {
                this.view.setCountColor(i, DialPad.DialTone.WHITE);
            }
        }
        this.view.setRedoEnabled(canRedo());
        this.view.setUndoEnabled(canUndo());
    }

    @Override
    public boolean isReady() {
        // Performs one redoStep when possible and reports whether it did.
        if (canRedo()) {
            redoStep();
            return true;
        }
        return false;
    }

    /**
     * Returns whether tryAdvanceMarker moved the marker; when it did and the overlay is running,
     * the overlay advances one stage.
     */
    boolean saveStage(MapStage stage, long startTime) {
        boolean milestoneReached = this.board.tryAdvanceMarker(stage, startTime);
        if (milestoneReached && this.hintController.isRunning()) {
            this.hintController.nextStage();
        }
        return milestoneReached;
    }

    /**
     * The non-short-circuit | makes all three sets load even after one returns true. The result is
     * true if any set was restored.
     */
    boolean loadAllSets(byte[] confirmedSet, byte[] markedSet, byte[] pendingSet) {
        return loadConfirmedSet(confirmedSet) | loadMarkedSet(markedSet) | loadPendingSet(pendingSet);
    }

    /**
     * Copies element by element into the fixed-size answers array. An input longer than cellCount
     * throws, and a shorter one leaves the remaining answers unchanged.
     */
    void setAnswers(byte[] answers) {
        for (int i = 0; i < answers.length; i++) {
            this.answers[i] = answers[i];
        }
    }

    /**
     * Clears user input and the whole history, undone pairs included, then updates the pad.
     */
    void resetBoard() {
        this.board.clearUserInput();
        this.board.setCursor(-100);
        this.history.clear();
        this.undoCount = 0;
        refreshView();
    }

    /**
     * Stores the current elapsed time in the stage before handing the stage, the engine and the
     * board to play data for saving.
     */
    void saveProgress() {
        MapStage stage = this.stageProvider.getStage();
        stage.elapsedTime = this.stageProvider.getElapsedTime();
        App.getInstanceOrThrow().getPlayData().saveCellData(stage, this, this.board);
    }

    /**
     * A null result means the hint preview was shown instead, so no animation runs.
     */
    void checkMistakes(MapStage stage) {
        SudokuGrid.Result result = computeMistakes(stage, false);
        if (result != null) {
            dispatchMistakeCheck(result);
        }
    }

    void dispatchMistakeCheck(SudokuGrid.Result result) {
        MistakeCheckDispatcher.start(new MistakeCheckDispatcher(), this, result);
    }

    void requestHint() {
        this.techniqueHintApply = true;
    }

    /**
     * Copies every entry, undone pairs included; saved together with getHistoryIndex, it restores
     * both undo and redo.
     */
    byte[] getHistoryBytes() {
        byte[] result = new byte[this.history.size()];
        for (int i = 0; i < this.history.size(); i++) {
            result[i] = this.history.get(i).byteValue();
        }
        return result;
    }

    /**
     * Replaces the history; null leaves it empty. undoCount is not touched.
     */
    void setHistory(byte[] historyData) {
        this.history.clear();
        if (historyData == null) {
            return;
        }
        for (byte b : historyData) {
            this.history.add(b);
        }
    }

    /**
     * These three getters serialize storage's sets through toByteArray; loadAllSets reads them
     * back.
     */
    byte[] getPendingSet() {
        return toByteArray(this.storage.pendingCells);
    }

    byte[] getMarkedSet() {
        return toByteArray(this.storage.markedCells);
    }

    byte[] getConfirmedSet() {
        return toByteArray(this.storage.lockedCells);
    }

    boolean isPendingSetEmpty() {
        return this.storage.isActive();
    }

    @Override
    public int getIndex() {
        // Applies undoStep until none remains and returns how many were applied.
        int redoCount = 0;
        while (canUndo()) {
            undoStep();
            redoCount++;
        }
        return redoCount;
    }

    @Override
    public void onMarkerChanged(MarkerLevel level) {
        // Forwards marker level changes from the board to the view.
        this.view.showMarkerLevel(level);
    }

    int getHistoryIndex() {
        return this.undoCount;
    }

    Toggle getAssistMode() {
        return this.assistMode;
    }

    PendingState getHintTechnique() {
        return this.hintTechnique;
    }

    /**
     * Cycles assist mode through every Toggle value, wrapping to the first. The name is saved
     * under the key loadPreferences reads, so unlike setAssistMode the choice persists, and a
     * running overlay advances one stage.
     */
    Toggle toggleAssistMode() {
        int next = this.assistMode.ordinal() < Toggle.values().length - 1 ? this.assistMode.ordinal() + 1 : 0;
        this.assistMode = Toggle.values()[next];
        Pref.get(App.getInstanceOrThrow()).saveString("PrCA", this.assistMode.toString());
        if (this.hintController.isRunning()) {
            this.hintController.nextStage();
        }
        return this.assistMode;
    }

    /**
     * Clears conflicts on cells without a user digit, computes candidates from the current digits,
     * and removes all existing marks from non-given cells as one action. The returned flag is
     * passed on, so when there were removals the animated additions join that action and one undo
     * reverts the whole refill; with no removals the additions form their own action.
     */
    void fillAllPencilmarks() {
        for (int i = 0; i < this.board.cellCount; i++) {
            if (this.board.getUserDigit(i) == 0) {
                this.board.setConflict(i, false);
            }
        }
        int[] shapes = new int[this.board.cellCount];
        int[] colors = new int[this.board.cellCount];
        int[] values = new int[this.board.cellCount];
        for (int i2 = 0; i2 < this.board.cellCount; i2++) {
            shapes[i2] = this.board.getValue(i2);
            colors[i2] = this.board.getNote(i2);
            values[i2] = this.board.getDigit(i2);
        }
        SudokuGrid heuristic = new SudokuGrid(shapes, colors);
        Map<Integer, List<Integer>> candidateMap = heuristic.buildCandidates(values);
        boolean flag = false;
        for (int i3 = 0; i3 < this.board.cellCount; i3++) {
            if (this.board.getGiven(i3) == 0) {
                for (int value = 1; value <= this.board.blockSize; value++) {
                    PendingState currentState = this.board.getCellState(i3, value);
                    if (currentState != PendingState.NONE) {
                        this.board.setCellState(i3, value, PendingState.NONE);
                        flag = recordStep(flag, i3, (value * 10 + currentState.ordinal()) * -1);
                    }
                }
            }
        }
        dispatchPencilmarks(candidateMap, flag);
    }

    /**
     * Sets the mode without saving it or updating the indicator.
     */
    Toggle setAssistMode(Toggle mode) {
        this.assistMode = mode;
        return mode;
    }

    /**
     * Also updates the technique icon in the view.
     */
    void setHintTechnique(PendingState technique) {
        this.hintTechnique = technique;
        this.view.updateTechniqueIcon(technique);
    }

    /**
     * Places digit with cleanup. When auto pencil marks are on or the overlay is running, the
     * digit's marks are removed from the row, the column, the same-getValue cells and the
     * getNote-linked cells, each removal recorded. The digit entry is recorded last and joins the
     * removals' action if there were any, so one undo reverts the digit first and then restores
     * the marks. Saving and refreshing run only when refresh is true.
     */
    public void removeRelatedCandidates(int index, int digit, boolean refresh) {
        boolean flag = false;
        if (this.autoPencilmarkEnabled || this.hintController.isRunning()) {
            int row = this.board.rowOf(index);
            int r = this.board.blockSize * row;
            while (r < this.board.blockSize * (row + 1)) {
                PendingState currentState = this.board.getCellState(r, digit);
                if (currentState != PendingState.NONE) {
                    this.board.setCellState(r, digit, PendingState.NONE);
                    flag = recordStep(flag, r, (digit * 10 + currentState.ordinal()) * -1);
                }
                r++;
            }
            int i2 = this.board.columnOf(index);
            while (i2 < this.board.cellCount) {
                PendingState currentState2 = this.board.getCellState(i2, digit);
                if (currentState2 != PendingState.NONE) {
                    this.board.setCellState(i2, digit, PendingState.NONE);
                    flag = recordStep(flag, i2, (digit * 10 + currentState2.ordinal()) * -1);
                }
                i2 += this.board.blockSize;
            }
            int blockNo = this.board.getValue(index);
            for (int j = 0; j < this.board.cellCount; j++) {
                if (this.board.getValue(j) == blockNo) {
                    PendingState currentState3 = this.board.getCellState(j, digit);
                    if (currentState3 != PendingState.NONE) {
                        this.board.setCellState(j, digit, PendingState.NONE);
                        flag = recordStep(flag, j, (digit * 10 + currentState3.ordinal()) * -1);
                    }
                }
            }
            int note = this.board.getNote(index);
            int c1 = note % 10;
            int c2 = (note / 10) % 10;
            for (int j2 = 0; j2 < this.board.cellCount; j2++) {
                int otherNote = this.board.getNote(j2);
                int oc1 = otherNote % 10;
                int oc2 = (otherNote / 10) % 10;
                if ((c1 != 0 && (c1 == oc1 || c1 == oc2)) || (c2 != 0 && (c2 == oc1 || c2 == oc2))) {
                    PendingState currentState4 = this.board.getCellState(j2, digit);
                    if (currentState4 != PendingState.NONE) {
                        this.board.setCellState(j2, digit, PendingState.NONE);
                        flag = recordStep(flag, j2, (digit * 10 + currentState4.ordinal()) * -1);
                    }
                }
            }
        }
        recordStep(flag, index, digit * 10);
        removeInvalidPencilmarks();
        if (refresh) {
            saveProgress();
            refreshView();
        }
    }

    /**
     * Gives one technique hint. A board with mistakes gets the mistake animation instead, and the
     * method stops there. Otherwise the board is snapshotted into a SudokuGrid and logged. When no
     * technique is found before marks are added, unmarked empty cells get candidate marks as one
     * action and solveStep runs. An UNEXPECTED result, or a technique beyond the theme's kind,
     * goes to reportHeuristicError.
     */
    void applyTechniqueHint(MapStage stage) {
        String startMessage = "applyTechniqueHint {stageNo:" + stage.iconIndex + "|puzzleNo:" + stage.puzzleNo + "}";
        logDebug(startMessage);
        // With detailOnly true the result is never null.
        SudokuGrid.Result result = computeMistakes(stage, true);
        if (result.changed) {
            dispatchMistakeCheck(result);
            String mistakeMessage = "applyTechniqueHint hasMistaken " + Arrays.toString(result.cells);
            logDebug(mistakeMessage);
            return;
        }
        boolean[] emptyCells = new boolean[this.board.cellCount];
        int[] shapes = new int[this.board.cellCount];
        int[] colors = new int[this.board.cellCount];
        int[] digits = new int[this.board.cellCount];
        boolean[][] candidates = new boolean[this.board.cellCount][this.board.blockSize + 1];
        boolean hasEmptyCell = false;
        boolean hasPencilmarks = false;
        for (int i = 0; i < this.board.cellCount; i++) {
            shapes[i] = this.board.getValue(i);
            colors[i] = this.board.getNote(i);
            digits[i] = this.board.getDigit(i);
            if (digits[i] == 0) {
                boolean noMarks = true;
                for (int j = 1; j <= this.board.blockSize; j++) {
                    if (this.board.getCellState(i, j) != PendingState.NONE) {
                        candidates[i][j] = true;
                        hasPencilmarks = true;
                        noMarks = false;
                    }
                }
                if (noMarks) {
                    emptyCells[i] = true;
                    hasEmptyCell = true;
                }
            }
        }
        SudokuGrid heuristic = new SudokuGrid(shapes, colors);
        // Failures while building the log dump are only reported, so they never stop the hint.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("{stageNo:").append(stage.iconIndex).append("|puzzleNo:").append(stage.puzzleNo).append("}");
            sb.append("{ shape:");
            for (int i5 = 0; i5 < this.board.cellCount; i5++) {
                sb.append(shapes[i5]).append(",");
            }
            sb.append(" color:");
            for (int i6 = 0; i6 < this.board.cellCount; i6++) {
                sb.append(colors[i6]).append(",");
            }
            sb.append(" all:");
            for (int i7 = 0; i7 < this.board.cellCount; i7++) {
                sb.append(digits[i7]).append(",");
            }
            sb.append(" pending:");
            for (boolean[] cellCandidates : candidates) {
                for (boolean candidate : cellCandidates) {
                    sb.append(candidate ? "o" : "x");
                }
                sb.append(",");
            }
            String logMessage = sb.append("} EOF").toString();
            logDebug(logMessage);
        } catch (Exception ex) {
            CrashlyticsLogger.reportThrowable(ex);
        }
        heuristic.load(digits, candidates);
        // The pre-step is skipped when the player already has marks and the theme expects a
        // technique beyond NAKED_SINGLE.
        boolean skipPre = hasPencilmarks && stage.theme.kind.ordinal() > Technique.NAKED_SINGLE.ordinal();
        Technique techPre = null;
        if (!skipPre) {
            techPre = this.storage.trySolveStep(heuristic);
            String preMessage = "applyTechniqueHint prePendingTechnique:" + techPre;
            logDebug(preMessage);
            if (techPre == null && !stage.theme.advanced) {
                reportHeuristicError(stage, heuristic, "HeuristicSolver call unexpected pencil technique");
            }
        }
        if (techPre == null) {
            // Only cells with neither a digit nor marks receive candidates, so cells the player
            // marked keep their marks. The solver is reloaded with the merged table before
            // solveStep.
            if (!hasPencilmarks || hasEmptyCell) {
                Map<Integer, List<Integer>> candidateMap = heuristic.buildCandidates(digits);
                boolean flag = false;
                for (int k = 0; k < this.board.cellCount; k++) {
                    List<Integer> cellCandidates = candidateMap.get(k);
                    if (cellCandidates != null) {
                        for (int value : cellCandidates) {
                            if (emptyCells[k]) {
                                this.board.setCellState(k, value, PendingState.PENDING1);
                                this.board.setConflict(k, false);
                                candidates[k][value] = true;
                                flag = recordStep(flag, k, (value * 10 + PendingState.PENDING1.ordinal()));
                            }
                        }
                    }
                }
                heuristic.load(digits, candidates);
                refreshView();
            }
            Technique techPost = this.storage.solveStep(heuristic);
            String postMessage = "applyTechniqueHint postPendingTechnique:" + techPost;
            logDebug(postMessage);
            if (techPost == Technique.UNEXPECTED) {
                reportHeuristicError(stage, heuristic, "HeuristicSolver call UNEXPECTED");
            } else if (techPost.ordinal() > stage.theme.kind.ordinal()) {
                String errorMessage = "HeuristicSolover call " + techPost;
                reportHeuristicError(stage, heuristic, errorMessage);
            }
        }
        // The early return for mistakes skips this, so eventLogger stays visible on that path.
        this.eventLogger.setVisible(false);
    }

    /**
     * Steps hintTechnique through ordinals 0..maxHintTechnique and wraps back to 0; with the
     * maximum at ordinal 1 the order is 0, 1, 0. An index with no state falls back to NONE.
     */
    void cycleHintTechnique() {
        int next = this.hintTechnique.ordinal() < this.maxHintTechnique.ordinal() ? this.hintTechnique.ordinal() + 1 : 0;
        PendingState pendingState = PendingState.fromIndex(next);
        if (pendingState == null) {
            pendingState = PendingState.NONE;
        }
        setHintTechnique(pendingState);
        if (this.hintController.isRunning()) {
            this.hintController.nextStage();
        }
    }

    /**
     * Bounds later cycleHintTechnique calls; the current hintTechnique is not adjusted.
     */
    void setMaxHintTechnique(PendingState maxTechnique) {
        this.maxHintTechnique = maxTechnique;
    }

    /**
     * Always persisted under the key that loadPreferences reads.
     */
    void setMarkerEnabled(boolean enabled) {
        this.markerEnabled = enabled;
        Pref.get(App.getInstanceOrThrow()).saveBoolean("PrCF", this.markerEnabled);
    }
}
