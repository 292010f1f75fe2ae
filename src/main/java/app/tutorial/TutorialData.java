/*
 * Loads one tutorial stage's per-page settings from a bundled SQLite database into parallel public
 * lists, and computes a screen rectangle around a board cell, a board area or the number keys. The
 * constructor opens the database on a single background thread while it allocates the lists on the
 * calling thread, then blocks until the open completes. loadStageAsync() queues each stage load on
 * that same thread, so loads run one at a time and only after the open; each load counts down the
 * caller's latch. Element i of every list belongs to the i-th page row of the loaded stage, and
 * computeCoordinate() takes that same index.
 */
package app.tutorial;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.game.GameConstants;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import com.talderix.opengl.Coordinate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TutorialData {
    /**
     * Each list holds one element per page row of the most recently loaded stage, in page order;
     * every load clears and refills all of them.
     */
    public List<Boolean> checkedIndexes;
    public List<Boolean> checkedNumbers;
    public List<Boolean> assignIndexes;
    public List<Boolean> boardAbleFlags;
    public List<Boolean> numKeyAbleFlags;
    public List<Boolean> buttonPencilAbleFlags;
    public List<Boolean> buttonNumLockAbleFlags;
    public List<Boolean> buttonMarkerAbleFlags;
    public List<byte[]> nakedCellIndexes;
    public List<byte[]> markedCellIndexes1;
    public List<byte[]> markedCellIndexes2;
    public List<byte[]> markedCellIndexes3;
    public List<byte[]> markedCellIndexes4;
    public List<byte[]> pointedCellIndexes;
    public List<byte[]> handedCellIndexes;
    public List<Integer> checkedIndex;
    public List<Integer> checkedNumber;
    public List<byte[]> assignIndex;
    public List<Integer> assignedNumber;
    public List<byte[]> assignedPending;
    public List<Boolean> nextAble;
    /**
     * A single value rather than a list: each row overwrites it, so the last page row wins. It is
     * OFF until a load sets it.
     */
    public GameConstants.Toggle forceNumLockMode;
    public List<GameConstants.PendingState> forcePendingMode;
    public List<Boolean> doAutoPencilmark;
    public List<Integer> undoTimes;
    public List<Boolean> numKeyVisible;
    public List<Boolean> buttonPencilVisible;
    public List<Boolean> buttonNumLockVisible;
    public List<Boolean> buttonAutoPencilmarkVisible;
    public List<CellKind> boardTypes;
    public List<Integer> stageNameIds;

    /**
     * Assigned on the executor thread by openDatabase(); waiting on the future in the constructor
     * makes it visible before construction returns.
     */
    private SQLiteDatabase database;
    private final ExecutorService executor;
    /**
     * Created on first use and reused, so every computeCoordinate() call returns and overwrites
     * the same object.
     */
    private Coordinate coordinate;

    TutorialData() {
        long initTime = System.nanoTime();

        // Having only one thread is what orders the database open before every later stage load.
        executor = Executors.newSingleThreadExecutor();
        Future<Void> dbInitFuture = executor.submit(new InitTask(this));

        // Runs on the calling thread while the database opens in the background.
        initLists();

        try {
            // A failed or interrupted open is rethrown unchecked, so construction fails instead of
            // leaving the database unset.
            dbInitFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        // Nanoseconds divided by 1,000,000 give whole milliseconds spent in the constructor,
        // including the wait for the open.
        CrashlyticsLogger.logVerbose("TutorialData.init:" + ((System.nanoTime() - initTime) / 1000000) + "ms");
    }

    /**
     * Forwarders through which the nested tasks reach the private open and load methods.
     */
    static void initDatabaseAsync(TutorialData tutorialData) {
        tutorialData.openDatabase();
    }

    static void loadStageInBackground(TutorialData tutorialData, int stage) {
        tutorialData.loadStage(stage);
    }

    private void openDatabase() {
        DatabaseHelper dbHelper = new DatabaseHelper(App.getInstanceOrThrow(), "tutorialData.db", 3014, "sqlite/tutorialData.db");
        database = dbHelper.getReadableDatabase();
        CrashlyticsLogger.logVerbose("TutorialData DB path:" + database.getPath() + " version:" + database.getVersion());
    }

    private void initLists() {
        // Only an initial capacity; the lists grow if a stage has more than 12 pages.
        final int capacity = 12;
        boardTypes = new ArrayList(capacity);
        stageNameIds = new ArrayList(capacity);
        nakedCellIndexes = new ArrayList(capacity);
        markedCellIndexes1 = new ArrayList(capacity);
        markedCellIndexes2 = new ArrayList(capacity);
        markedCellIndexes3 = new ArrayList(capacity);
        markedCellIndexes4 = new ArrayList(capacity);
        pointedCellIndexes = new ArrayList(capacity);
        handedCellIndexes = new ArrayList(capacity);
        checkedIndex = new ArrayList(capacity);
        checkedNumber = new ArrayList(capacity);
        assignIndex = new ArrayList(capacity);
        assignedNumber = new ArrayList(capacity);
        assignedPending = new ArrayList(capacity);
        nextAble = new ArrayList(capacity);
        forceNumLockMode = GameConstants.Toggle.OFF;
        forcePendingMode = new ArrayList(capacity);
        doAutoPencilmark = new ArrayList(capacity);
        undoTimes = new ArrayList(capacity);
        numKeyVisible = new ArrayList(capacity);
        buttonPencilVisible = new ArrayList(capacity);
        buttonNumLockVisible = new ArrayList(capacity);
        buttonAutoPencilmarkVisible = new ArrayList(capacity);
        checkedIndexes = new ArrayList(capacity);
        checkedNumbers = new ArrayList(capacity);
        assignIndexes = new ArrayList(capacity);
        boardAbleFlags = new ArrayList(capacity);
        numKeyAbleFlags = new ArrayList(capacity);
        buttonPencilAbleFlags = new ArrayList(capacity);
        buttonNumLockAbleFlags = new ArrayList(capacity);
        buttonMarkerAbleFlags = new ArrayList(capacity);
    }

    /* Methods */
    public static boolean isNearSquare(int width, int height) {
        // Ratio of the longer side to the shorter. Trace: 1200×1600 gives 1.33, so true; 1080×1920
        // gives 1.78, so false. A zero shorter side gives Infinity or NaN, and both compare false.
        return (width < height ? (float) height : (float) width) /
                (width < height ? (float) width : (float) height) < 1.6666666F;
    }

    private void loadStage(int stage) {
        // Clear data
        boardTypes.clear();
        stageNameIds.clear();
        nakedCellIndexes.clear();
        markedCellIndexes1.clear();
        markedCellIndexes2.clear();
        markedCellIndexes3.clear();
        markedCellIndexes4.clear();
        pointedCellIndexes.clear();
        handedCellIndexes.clear();
        checkedIndex.clear();
        checkedNumber.clear();
        assignIndex.clear();
        assignedNumber.clear();
        assignedPending.clear();
        nextAble.clear();
        forcePendingMode.clear();
        doAutoPencilmark.clear();
        undoTimes.clear();
        numKeyVisible.clear();
        buttonPencilVisible.clear();
        buttonNumLockVisible.clear();
        buttonAutoPencilmarkVisible.clear();
        checkedIndexes.clear();
        checkedNumbers.clear();
        assignIndexes.clear();
        boardAbleFlags.clear();
        numKeyAbleFlags.clear();
        buttonPencilAbleFlags.clear();
        buttonNumLockAbleFlags.clear();
        buttonMarkerAbleFlags.clear();

        Cursor cursor = null;
        try {
            // The stage number is formatted straight into the SQL. Ordering by page makes list
            // indexes follow page order. Column 0 is selected but never read.
            String query = String.format("SELECT %s FROM %s WHERE %s = %s ORDER BY %s ASC",
                    "stageNo , page , balloonPosition , nakedCellIndexes , markedCellIndexes1 , markedCellIndexes2 , markedCellIndexes3 , markedCellIndexes4 , pointedCellIndexes , handedCellIndexes , checkedIndex , checkedNumber , assignIndex , asssignedNumber , assignedPending , nextAble , forceNumLockMode , forcePendingMode , doAutoPencilmark , undoTimes , numKeyVisible , buttonPencilVisible , buttonNumLockVisible , buttonAutoPencilmarkVisible , buttonCheckMistakeVisible , buttonMarkerVisible , buttonTechniqueHintVisible , boardAble , numKeyAble , buttonPencilAble , buttonNumLockAble , buttonMarkerAble",
                    "tutorialData_Tbl",
                    "stageNo",
                    stage,
                    "page");
            cursor = database.rawQuery(query, null);
            Resources resources = App.getInstanceOrThrow().getResources();
            String packageName = Pref.packageName(App.getInstanceOrThrow());

            // Each row appends exactly one element to every list, which keeps all lists the same
            // length.
            while (cursor.moveToNext()) {
                int page = cursor.getInt(1);
                // Column 2 is read as an ordinal into CellKind, so it must be 0–4; any other value
                // throws.
                boardTypes.add(CellKind.fromIndex(cursor.getInt(2)));
                // Trace: stage 2, page 3 looks up the string resource "app_stage2_3". Android's
                // getIdentifier returns 0 when no such resource exists.
                stageNameIds.add(resources.getIdentifier("app_stage" + stage + "_" + page, "string", packageName));
                nakedCellIndexes.add(cursor.getBlob(3));
                markedCellIndexes1.add(cursor.getBlob(4));
                markedCellIndexes2.add(cursor.getBlob(5));
                markedCellIndexes3.add(cursor.getBlob(6));
                markedCellIndexes4.add(cursor.getBlob(7));
                pointedCellIndexes.add(cursor.getBlob(8));
                handedCellIndexes.add(cursor.getBlob(9));
                checkedIndex.add(cursor.getInt(10));
                checkedNumber.add(cursor.getInt(11));
                assignIndex.add(cursor.getBlob(12));
                assignedNumber.add(cursor.getInt(13));
                assignedPending.add(cursor.getBlob(14));
                // Integer columns become flags that are true only for exactly 1; any other value,
                // including 2, gives false.
                nextAble.add(cursor.getInt(15) == 1);
                forceNumLockMode = GameConstants.Toggle.fromValue((cursor.getInt(16)));
                forcePendingMode.add(GameConstants.PendingState.fromIndex(cursor.getInt(17)));
                doAutoPencilmark.add(cursor.getInt(18) == 1);
                undoTimes.add(cursor.getInt(19));
                numKeyVisible.add(cursor.getInt(20) == 1);
                buttonPencilVisible.add(cursor.getInt(21) == 1);
                buttonNumLockVisible.add(cursor.getInt(22) == 1);
                buttonAutoPencilmarkVisible.add(cursor.getInt(23) == 1);
                // Columns 24–26 fill checkedIndexes, checkedNumbers and assignIndexes by position.
                checkedIndexes.add(cursor.getInt(24) == 1);
                checkedNumbers.add(cursor.getInt(25) == 1);
                assignIndexes.add(cursor.getInt(26) == 1);
                boardAbleFlags.add(cursor.getInt(27) == 1);
                numKeyAbleFlags.add(cursor.getInt(28) == 1);
                buttonPencilAbleFlags.add(cursor.getInt(29) == 1);
                buttonNumLockAbleFlags.add(cursor.getInt(30) == 1);
                buttonMarkerAbleFlags.add(cursor.getInt(31) == 1);
            }
        } finally {
            // The cursor is closed even when the query or a read throws; the exception still
            // propagates to LoadTask, which counts down the latch regardless.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * stage is used as a page index into boardTypes for the loaded stage; index is a cell number
     * within the board grid.
     */
    public Coordinate computeCoordinate(int stage, int width, int height, GridBoardView grid, int index) {
        if (coordinate == null) {
            coordinate = new Coordinate();
        }
        float left = grid.getLeft();
        float top = grid.getTop();
        float right = grid.getRight();
        float bottom = grid.getBottom();
        // Cell width and height in screen units. columnSize is positive only when top is greater
        // than bottom, so the vertical math below assumes y grows upward.
        float cellSize = (float) (right - left) / grid.blockSize;
        float columnSize = (float) (top - bottom) / grid.blockSize;
        // Trace: with blockSize 9, index 40 gives row 4 and column 4. Both sit in the "≤ half"
        // branches below, since 9 / 2 = 4.
        int radius = index / grid.blockSize;
        int column = index % grid.blockSize;
        isNearSquare(width, height);
        // Portrait: each case sets all four edges.
        if (width < height) {
            switch ((CellKind) boardTypes.get(stage)) {
                case CENTER:
                    coordinate.left = 0f;
                    coordinate.right = width;
                    coordinate.top = (bottom + (columnSize * 6f));
                    coordinate.bottom = bottom;
                    break;
                case NUM_KEY_HIGH:
                    coordinate.left = 0f;
                    coordinate.right = width;
                    coordinate.top = (bottom + (columnSize * 1f));
                    coordinate.bottom = 0f;
                    break;
                case NUM_KEY:
                    coordinate.left = 0f;
                    coordinate.right = width;
                    coordinate.top = (bottom - 0f);
                    coordinate.bottom = 0f;
                    break;
                case BOARD_WIDE:
                    coordinate.left = 0f;
                    coordinate.right = width;
                    coordinate.top = (bottom + (columnSize * 6f));
                    coordinate.bottom = bottom;
                    break;
                case BOARD:
                    // The board is split at blockSize / 2. For rows up to it, the rectangle spans
                    // 5 cells up from the board's bottom; for later rows, 5 cells down from its
                    // top.
                    if (radius <= (grid.blockSize / 2)) {
                        coordinate.top = (bottom + (columnSize * 5f));
                        coordinate.bottom = bottom;
                    } else {
                        coordinate.top = top;
                        coordinate.bottom = (top - (columnSize * 5f));
                    }

                    // Columns up to the half start 3 cells into the board and run to the screen's
                    // right edge; later columns run from x = 0 to 3 cells short of the board's
                    // right edge.
                    if (column <= (grid.blockSize / 2)) {
                        coordinate.left = left + (cellSize * 3f);
                        coordinate.right = width;
                        return coordinate;
                    } else {
                        coordinate.left = 0f;
                        coordinate.right = right - cellSize * 3f;
                        return coordinate;
                    }
            }
        } else {
            // Landscape or square: the same five kinds, with different placements.
            switch ((CellKind) boardTypes.get(stage)) {
                case CENTER:
                    // Trace: width 1920 and a 900-wide board give a margin of 510, so the
                    // rectangle spans 510 to 1410, centred over the board.
                    float temp = ((float) width - (float) (right - left)) / 2F;
                    coordinate.left = temp;
                    coordinate.right = ((float) width - temp);
                    coordinate.top = (top - (columnSize * 2f));
                    coordinate.bottom = (coordinate.top - (columnSize * 5f));
                    break;
                case NUM_KEY:
                case NUM_KEY_HIGH:
                    coordinate.top = top;
                    coordinate.bottom = bottom;
                    // Starts just inside the board's right edge (0.03 of a cell) and extends to
                    // the screen edge, covering the board's full height.
                    coordinate.left = (right - (cellSize * 0.03f));
                    coordinate.right = width;
                    break;
                case BOARD_WIDE:
                    coordinate.left = left;
                    coordinate.right = right;
                    coordinate.top = (top - columnSize * 1.5f);
                    coordinate.bottom = (bottom + columnSize * 1.5f);
                    break;
                case BOARD:
                    if (radius <= (grid.blockSize / 2)) {
                        coordinate.top = (bottom + (columnSize * 5f));
                        coordinate.bottom = bottom;
                    } else {
                        coordinate.top = top;
                        coordinate.bottom = (top - (columnSize * 5f));
                    }

                    // Columns up to the half get the 5 cells at the board's right; later columns
                    // get everything from x = 0 to 5 cells into the board.
                    if (column <= (grid.blockSize / 2)) {
                        coordinate.left = (right - (cellSize * 5f));
                        coordinate.right = right;
                        return coordinate;
                    } else {
                        coordinate.left = 0f;
                        coordinate.right = (left + (cellSize * 5f));
                        return coordinate;
                    }
            }
        }
        return coordinate;
    }

    /**
     * Queued behind the database open and any earlier loads; the latch is counted down when this
     * load ends, whether it succeeds or throws.
     */
    synchronized void loadStageAsync(int stage, CountDownLatch latch) {
        executor.execute(new LoadTask(this, stage, latch));
    }

    public enum CellKind {
        CENTER,
        NUM_KEY_HIGH,
        NUM_KEY,
        BOARD_WIDE,
        BOARD;

        static CellKind fromIndex(int index) {
            return valueAt(index);
        }

        private static CellKind valueAt(int index) {
            // Indexes outside 0–4 throw ArrayIndexOutOfBoundsException.
            return values()[index];
        }
    }

    private static class InitTask implements Callable<Void> {
        /**
         * A weak reference, so a queued task does not keep the data object reachable; if it has
         * been collected, the task does nothing.
         */
        private final WeakReference<TutorialData> dataRef;

        InitTask(TutorialData tutorialData) {
            dataRef = new WeakReference<>(tutorialData);
        }

        @Override
        public Void call() {
            TutorialData tutorialData = dataRef.get();
            if (tutorialData != null) {
                initDatabaseAsync(tutorialData);
            }
            return null;
        }
    }

    private static class LoadTask implements Runnable {
        private final WeakReference<TutorialData> dataRef;
        private final int stage;
        private final CountDownLatch latch;

        LoadTask(TutorialData tutorialData, int stageNo, CountDownLatch countDownLatch) {
            dataRef = new WeakReference<>(tutorialData);
            stage = stageNo;
            latch = countDownLatch;
        }

        @Override
        public void run() {
            // If the data object has been collected, the load is skipped and only the latch is
            // counted down.
            TutorialData tutorialData = dataRef.get();
            try {
                if (tutorialData != null) {
                    loadStageInBackground(tutorialData, stage);
                }
            } finally {
                // Counted once the load has returned or failed, so a waiting thread never blocks.
                latch.countDown();
            }
        }
    }
}
