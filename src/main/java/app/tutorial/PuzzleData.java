/*
 * Loads puzzles from an encrypted SQLCipher database and records how often each has been tried.
 * The constructor opens the database. loadPuzzleAsync and loadRandomPuzzleAsync choose the table
 * from the stage type, then queue a task that fills the grid and game engine from one row and
 * counts down a latch. Tasks hold PuzzleData only weakly and skip the work if it has been
 * collected. updateAtStartOfGame reads the puzzleNo and tryCount that the load left behind, queues
 * the increased tryCount for writing, and marks the stage as a new game.
 */
package app.tutorial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Native;

import app.database.NativeLibLoader;
import app.database.SqlCipherAssetOpenHelper;
import app.game.GameConstants;
import app.game.Notifier;
import app.game.menu.MapStage;
import app.util.AppUtils;

import logging.LogLevel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public final class PuzzleData {
    /**
     * A single worker thread, so queued tasks run one at a time in submission order and a try
     * count update queued after a load sees that load's puzzleNo.
     */
    private final ExecutorService executor;
    /**
     * Reused buffer for the try count update; each UpdateTryCountTask copies it, so clearing it
     * for a later call does not change an update still queued.
     */
    private final ContentValues values;
    private SQLiteDatabase database;
    /**
     * Set by selectTable on the calling thread before a task is queued, and read by the queries on
     * the worker thread.
     */
    private String table;
    /**
     * Number of the most recently loaded puzzle, written in loadPuzzleData and used as the row key
     * of the try count update.
     */
    private int puzzleNo;
    /**
     * tryCount column of the loaded row, pre-incremented in updateAtStartOfGame before being
     * written back.
     */
    private int tryCount = 0;

    public PuzzleData() {
        this.values = new ContentValues();
        long start = System.nanoTime();
        log("PuzzleData constructor start");
        executor = Executors.newSingleThreadExecutor();
        char separatorChar = File.separatorChar;
        final String dbPath = "sqlite" + separatorChar + "puzzleData.db";

        try {
            final Context context = App.getInstanceOrThrow();
            // Each native library load requested by the helper goes through Native.loadLibrary and
            // is then reported as a MyException naming the library; the exception is reported, not
            // thrown.
            final NativeLibLoader libLoader = new NativeLibLoader() {
                @Override
                public void loadLibrary(String libraryName) {
                    Native.loadLibrary(context, libraryName);
                    final Throwable t = new MyException("SQLCipher call Native.loadLibrary : " + libraryName);
                    CrashlyticsLogger.reportThrowable(t);
                }
            };
            // The same key both opens the helper and is passed again to every getWritableDatabase
            // call.
            String key = Native.get(context).getC(context);
            SQLiteOpenHelper helper = new SqlCipherAssetOpenHelper(context, "puzzleData.db", 1, key, dbPath, libLoader);
            PuzzleData.this.database = helper.getWritableDatabase(key);
            try {
                // A probe query whose cursor is closed at once; only whether it throws matters. On
                // any exception the database is closed and opened again with the same helper and
                // key.
                database.rawQuery(String.format("SELECT %s FROM %s WHERE %s = %s ", "puzzleNo", "puzzle_Tbl", "puzzleNo", 1), null).close();
            }
            catch (Exception ignored) {
                // the test query failed: reopen the database
                if (PuzzleData.this.database != null) PuzzleData.this.database.close();
                PuzzleData.this.database = helper.getWritableDatabase(key);
            }
        }
        catch (IOException e) {
            // On an IOException the user gets the puzzleDataError notice and the exception is
            // reported, without rethrowing, so construction still finishes.
            Notifier.getInstance().notifyProgress(R.string.puzzleDataError);
            CrashlyticsLogger.reportThrowable(e);
        }
        // Nanoseconds divided by 1000000 give the constructor time in milliseconds for the log.
        long elapsedTime = (System.nanoTime() - start) / 1000000L;
        log("PuzzleData.constructor END:" + elapsedTime + "ms");
    }

    //実行順番は、loadRandomPuzzleAsync ⇒ pickRandomPuzzle ⇒ loadPuzzleData
    private static class RandomPuzzleTask implements Runnable {

        /**
         * Weak, so a queued task does not keep PuzzleData alive; when it has been collected, run
         * only counts down the latch.
         */
        private final WeakReference<PuzzleData> puzzleRef;
        private final MapStage stage;
        private final GameEngine progress;
        private final GridBoardView grid;
        private final int excludedPuzzleNo;
        private final CountDownLatch latch;

        RandomPuzzleTask(PuzzleData puzzle, MapStage stage, GameEngine progress, GridBoardView grid, int excludedPuzzleNo, CountDownLatch latch) {
            puzzleRef = new WeakReference<>(puzzle);
            this.stage = stage;
            this.progress = progress;
            this.grid = grid;
            this.excludedPuzzleNo = excludedPuzzleNo;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                PuzzleData puzzle = puzzleRef.get();
                if (puzzle != null) {
                    loadRandomPuzzle(puzzle, stage, progress, grid, excludedPuzzleNo);
                }
            }
            finally {
                // Counted down once the load has returned or failed; after a normal return a thread
                // waiting on the latch sees the grid, progress, puzzleNo and tryCount already set.
                latch.countDown();
            }
        }
    }

    /**
     * Writes the copied values to the row whose puzzleNo is read when the task runs, not when it
     * is queued.
     */
    private static class UpdateTryCountTask implements Runnable {

        private final WeakReference<PuzzleData> puzzleRef;
        private final ContentValues values;

        UpdateTryCountTask(PuzzleData puzzle, ContentValues values) {

            puzzleRef = new WeakReference<>(puzzle);
            // Copied so the shared values buffer can be cleared and reused after queueing.
            this.values = new ContentValues(values);

        }

        @Override
        public void run() {
            PuzzleData puzzle = puzzleRef.get();
            if (puzzle != null) {
                getDatabase(puzzle).update(
                        getTable(puzzle),
                        values,
                        "puzzleNo = ?",
                        new String[]{String.valueOf(getPuzzleNo(puzzle))});
            }
        }
    }

    /**
     * Reloads the stage's own puzzle with unlocked set to true, so saved cell data is restored
     * rather than cleared.
     */
    private static class LoadPuzzleTask implements Runnable {

        private final WeakReference<PuzzleData> puzzleRef;
        private final MapStage stage;
        private final GameEngine progress;
        private final GridBoardView grid;
        private final int stageId;
        private final CountDownLatch latch;

        LoadPuzzleTask(PuzzleData puzzle, MapStage stage, GameEngine progress, GridBoardView grid, int contId, CountDownLatch latch) {

            puzzleRef = new WeakReference<>(puzzle);
            this.stage = stage;
            this.progress = progress;
            this.grid = grid;
            // The caller passes stage.puzzleNo, which is used as the number of the puzzle to load.
            this.stageId = contId;
            this.latch = latch;
        }

        @Override
        public void run() {
            PuzzleData puzzle = puzzleRef.get();
            try {
                if (puzzle != null) {
                    loadPuzzle(puzzle, stage, progress, grid, stageId, true);
                }
            }
            finally {
                // In finally so waiting threads are released even when the load throws or
                // PuzzleData was collected.
                latch.countDown();
            }
        }
    }

    /**
     * These static accessors let the static nested tasks reach instance state through the
     * PuzzleData taken from their weak reference.
     */
    static SQLiteDatabase getDatabase(PuzzleData puzzle) {
        return puzzle.database;
    }

    static int getPuzzleNo(PuzzleData puzzle) {
        return puzzle.puzzleNo;
    }

    static String getTable(PuzzleData puzzle) {
        return puzzle.table;
    }

    static void loadPuzzle(PuzzleData puzzle, MapStage stage, GameEngine progress, GridBoardView grid, int stageNo, boolean isLoaded) {
        puzzle.loadPuzzleData(stage, progress, grid, stageNo, isLoaded);
    }

    static void loadRandomPuzzle(PuzzleData puzzle, MapStage stage, GameEngine progress, GridBoardView grid, int excludedPuzzleNo) {
        puzzle.pickRandomPuzzle(stage, progress, grid, excludedPuzzleNo);
    }

    /**
     * Values are formatted straight into the SQL text, and difficulty is matched inclusively
     * between the two ordinals. For tryCount 0, gameType ordinal 2 and both bounds at ordinal 4,
     * the condition reads tryCount = 0 AND gameType = 2 AND difficulty >= 4 AND difficulty <= 4.
     * The result is empty when no row matches.
     */
    private List<Integer> queryPuzzleNumbers(int tryCount, GameConstants.Pattern2 pattern, GameConstants.Technique from, GameConstants.Technique to) {
        List<Integer> numbers = new ArrayList<>();
        Cursor cursor = null;

        try {
            String Query = String.format("SELECT %s FROM %s WHERE %s = %s AND %s = %s AND %s >= %s AND %s <= %s",
                    "puzzleNo", table, "tryCount", tryCount,
                    "gameType", pattern.ordinal(),
                    "difficulty", from.ordinal(),
                    "difficulty", to.ordinal());
            cursor = database.rawQuery(Query, null);
            while (cursor.moveToNext()) {
                numbers.add(cursor.getInt(0));
            }
        }
        finally {
            // Closed in finally so the cursor is released even if the query or a read throws.
            if (cursor != null) cursor.close();
        }
        return numbers;
    }

    private int queryMaxTryCount() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT MAX(tryCount) FROM " + table, null);
            // If moveToFirst finds no row, 0 is returned.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Precondition: table holds a row with this puzzleNo, because the result of moveToFirst is not
     * checked before the columns are read.
     */
    private void loadPuzzleData(MapStage stage, GameEngine progress, GridBoardView grid, int puzzleNo, boolean unlocked) {
        Cursor cursor = null;
        try {
            String query = String.format("SELECT %s FROM %s WHERE %s = %s", "puzzleQ , puzzleShape , puzzleColor , puzzleAnswer , tryCount", table, "puzzleNo", puzzleNo);
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            // Set before the blobs are read, so a later try count update targets this row.
            this.puzzleNo = puzzleNo;
            grid.setGivens(cursor.getBlob(0));
            grid.setValues(cursor.getBlob(1));
            grid.setNotes(cursor.getBlob(2));
            progress.setAnswers(cursor.getBlob(3));
            tryCount = cursor.getInt(4);
            // true restores the saved cell state through play data; false clears it, which gives a
            // freshly picked puzzle an empty board.
            if (unlocked) {
                App.getInstanceOrThrow().getPlayData().loadCellData(stage, progress, grid);
            }
            else {
                App.getInstanceOrThrow().getPlayData().clearCellData(progress, grid);
            }
            // Runs only after the grid and the answers have both been filled.
            progress.refreshView();
        }
        finally {
            if (cursor != null) cursor.close();
        }
    }

    private static void log(String message) {
        CrashlyticsLogger.logWithPriority(LogLevel.INFO, "PuzzleData", message);
    }

    // Picks a random puzzle within the stage's difficulty range, preferring puzzles with few tries
    private void pickRandomPuzzle(MapStage stage, GameEngine progress, GridBoardView grid, final int excludedPuzzleNo) {
        int offSet;
        // At most three random difficulty draws are made before the fallback.
        int randomMaxAttempts = 3;

        GameConstants.Technique theme = stage.theme;
        GameConstants.Technique min = theme;
        GameConstants.Technique max = theme;
        // Only non-tutorial stages whose playCount is a nonzero multiple of conformityFactor widen
        // the range downward by conformityFactorDepth. conformityFactor != 0 guards the modulo.
        // E.g. theme ordinal 5 with conformityFactorDepth 2 gives min ordinal 3 and max ordinal 5.
        if (stage.stageType != GameConstants.StageType.TUTORIAL && stage.playCount != 0 && stage.conformityFactor != 0 && stage.playCount % stage.conformityFactor == 0) {
            // Clamped up to DEFAULT's ordinal, so a theme near the bottom never gives an index
            // below DEFAULT.
            int minIndex = theme.ordinal() - stage.conformityFactorDepth;
            GameConstants.Technique defaultTech = GameConstants.Technique.DEFAULT;
            if(minIndex < defaultTech.ordinal()) minIndex = defaultTech.ordinal();
            min = GameConstants.Technique.fromIndex(minIndex);
            // Only a negative conformityFactorDepth can put min above theme; then max is raised to
            // match, so theme ordinal 5 with depth -2 gives min and max both at ordinal 7.
            if (theme.ordinal() < min.ordinal()) max = GameConstants.Technique.fromIndex(min.ordinal());
        }
        int puzzleNo = 0;
        // Ids from map data; the first search drops candidates found in this set, but the fallback
        // does not.
        Set<Integer> exclusionSet = App.getInstanceOrThrow().getMapData().getStageIdSet();
        Random random = AppUtils.random;

        // Number of levels to draw from; min ordinal 3 and max ordinal 5 give 3. maxAttempts is
        // the smaller of 3 and range, so a single level gets one draw. Draws may repeat a level.
        int range = max.ordinal() - min.ordinal() + 1;
        int maxAttempts = randomMaxAttempts;
        if (range < randomMaxAttempts) maxAttempts = range;
        int levelNo;
        exit:
        for (int i = 0; i < maxAttempts; i++) {
            levelNo = min.ordinal() + random.nextInt(range);
            GameConstants.Technique from = GameConstants.Technique.fromIndex(levelNo);
            GameConstants.Technique to = from;
            // offSet is used as the tryCount filter: puzzles with tryCount 0 are tried first, then
            // those with tryCount 1.
            for (offSet = 0; offSet <= 1; offSet++) {
                List<Integer> candidates = queryPuzzleNumbers(offSet, stage.pattern, from, to);
                candidates.removeAll(exclusionSet);    //exclude already solved puzzles
                // The cast makes this remove(Object), which removes the value itself, not the
                // element at that index.
                candidates.remove((Integer) excludedPuzzleNo);            //exclude puzzle that has already been loaded
                int size = candidates.size();
                if (size > 0) {
                    puzzleNo = candidates.get(random.nextInt(size));
                    // The labeled break leaves both loops at the first non-empty candidate list.
                    break exit;
                }// end if
            }// end for offset
        }// end for range

        // puzzleNo is still 0 here only when no draw found a candidate.
        if (puzzleNo == 0) {
            GameConstants.Technique level = GameConstants.Technique.fromIndex(min.ordinal() + random.nextInt(range));
            // The fallback no longer skips solved puzzles and raises tryCount up to the highest
            // one stored. If the drawn level has no puzzle other than excludedPuzzleNo, that one
            // is loaded again.
            int maxTryCount = queryMaxTryCount();
            puzzleNo = excludedPuzzleNo;
            // Scans tryCount from 0 up to the stored maximum, inclusive.
            for (offSet = 0; offSet <= maxTryCount; offSet++) {
                List<Integer> candidates = queryPuzzleNumbers(offSet, stage.pattern, level, level);
                candidates.remove((Integer) excludedPuzzleNo);
                int size = candidates.size();
                if (size > 0) {
                    puzzleNo = candidates.get(random.nextInt(size));
                    break;
                }// end if
            }// end for offset
        }// end if

        // false clears saved cell data, since the puzzle was newly picked.
        loadPuzzleData(stage, progress, grid, puzzleNo, false);
    }

    /**
     * TUTORIAL stages read tutorial_Tbl; every other stage type reads puzzle_Tbl.
     */
    private void selectTable(MapStage stage) {
        switch (stage.stageType) {
            case TUTORIAL:
                table = "tutorial_Tbl";
                break;
            default:
                table = "puzzle_Tbl";
                break;
        }
    }

    /**
     * Does not block; the latch is what lets a caller wait until the grid and puzzleNo are set.
     */
    synchronized void loadRandomPuzzleAsync(MapStage stage, GameEngine progress, GridBoardView grid, int excludedPuzzleNo, CountDownLatch latch) {
        selectTable(stage);
        executor.execute(new RandomPuzzleTask(this, stage, progress, grid, excludedPuzzleNo, latch));
    }

    synchronized void loadPuzzleAsync(MapStage stage, GameEngine progress, GridBoardView grid, CountDownLatch latch) {
        selectTable(stage);
        executor.execute(new LoadPuzzleTask(this, stage, progress, grid, stage.puzzleNo, latch));
    }

    synchronized void updateAtStartOfGame(MapStage stage) {
        log("PuzzleData.updateAtStartOfGame (stageNo=" + stage.iconIndex + "|try=" + stage.playCount + "|puzNo=" + stage.puzzleNo + ") " + Thread.currentThread());

        // puzzleNo 0 means no puzzle is in progress; only then is a new game recorded. Must run
        // after the load task has finished, for example after the latch is awaited, because that
        // task writes puzzleNo and tryCount on the executor thread.
        if (stage.puzzleNo == 0) {
            values.clear();
            // Pre-increment, so a row loaded with tryCount 2 is written as 3, and the field also
            // becomes 3.
            values.put("tryCount", ++tryCount);
            // Queued on the same worker as the loads, so it runs after any load queued earlier.
            executor.execute(new UpdateTryCountTask(this, values));
            stage.playCount++;
            // Stores the loaded puzzle on the stage, so a later loadPuzzleAsync reloads this same
            // puzzle.
            stage.puzzleNo = puzzleNo;
            stage.unlocked = true;
            stage.elapsedTime = 0;
            stage.duration = stage.clearTime;    // reset timer
            App.getInstanceOrThrow().getPlayData().saveStageDataAtGameStart(stage);
            log("New game started.");
        }

        else {
            log("WIP game continued. : PlayData.saveStageDataAtGameStart is NOT called.");
        }
    }
}
