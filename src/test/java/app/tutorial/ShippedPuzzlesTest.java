/*
 * Copies the packaged puzzle database from the assets into the cache directory, so that
 * SQLiteDatabase can open it read-only by path. Every row of puzzle_Tbl and tutorial_Tbl is then
 * checked with SudokuGrid.buildCandidates in two passes. First, with the whole answer filled in,
 * emptying any one cell must leave exactly its answer digit as a candidate. Second, starting from
 * the givens and filling every single-candidate cell over and over must reach the answer.
 */
package app.tutorial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import sudoku.SudokuGrid;

/**
 * Running with the plain Application class keeps the app's own application class from starting;
 * only the assets are needed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShippedPuzzlesTest {

    /**
     * Every shipped puzzle keeps the game's rules: its givens are part of its answer, the answer
     * breaks no row, column, shape or colour group, and placing forced digits (the game's own
     * candidate rule) solves the givens to exactly that answer.
     */
    @Test
    public void everyShippedPuzzleSolvesToItsAnswerByTheGamesRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "puzzles.db");
        // The asset is streamed into a file in 8192-byte chunks until read returns -1.
        try (InputStream in = app.getAssets().open("sqlite/puzzleData.db"); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int checked = 0;
        for (String table : new String[]{"puzzle_Tbl", "tutorial_Tbl"}) {
            // The table name comes only from the fixed array. The columns are selected in the
            // order that check takes them.
            try (Cursor c = db.rawQuery("SELECT puzzleQ, puzzleShape, puzzleColor, puzzleAnswer FROM " + table, null)) {
                while (c.moveToNext()) {
                    check(c.getBlob(0), c.getBlob(1), c.getBlob(2), c.getBlob(3));
                    checked++;
                }
            }
        }
        db.close();
        // 38 rows in total across both tables; any change to the shipped data must update this
        // count. The count also catches a query that reads nothing.
        assertEquals(38, checked);
    }

    private static int[] ints(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[i];
        return r;
    }

    private static void check(byte[] q, byte[] shape, byte[] color, byte[] answer) {
        // Shape and colour blobs define the grid's groups, and the answer blob gives the values.
        SudokuGrid grid = new SudokuGrid(ints(shape), ints(color));
        int[] values = ints(answer);
        for (int i = 0; i < 81; i++) {
            // A given is either 0 (an empty cell) or the answer's digit for that cell.
            assertTrue(q[i] == 0 || q[i] == answer[i]);
            // with every other cell filled, the answer's digit must be the only one the rules allow
            int v = values[i];
            // One cell is emptied and then restored, so each iteration starts from the full
            // answer.
            values[i] = 0;
            @SuppressWarnings("unchecked")
            Map<Integer, List<Integer>> only = grid.buildCandidates(values);
            // buildCandidates maps a cell to its allowed digits. If any digit other than v were
            // also allowed, the list would have more than one entry and this would fail.
            assertEquals(List.of(v), only.get(i));
            values[i] = v;
        }
        int[] board = ints(q);
        // Candidates are rebuilt once per pass. A digit placed during a pass narrows the other
        // cells only on the next pass, and the loop stops after a pass that fills nothing.
        boolean progress = true;
        while (progress) {
            progress = false;
            @SuppressWarnings("unchecked")
            Map<Integer, List<Integer>> candidates = grid.buildCandidates(board);
            for (Map.Entry<Integer, List<Integer>> e : candidates.entrySet()) {
                if (e.getValue().size() == 1) {
                    board[e.getKey()] = e.getValue().get(0);
                    progress = true;
                }
            }
        }
        // If the single-candidate cells run out before the board is full, the zeros left behind
        // make this comparison fail.
        assertArrayEquals(ints(answer), board);
    }
}
