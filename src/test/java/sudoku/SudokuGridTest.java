/*
 * Builds 4x4 SudokuGrids from the S4 box layout and a colour array. It checks the error and
 * warning counts, cell flags and changed flag from findConflicts, the per-cell candidate lists
 * from buildCandidates, and the members returned by colorGroup. Each board starts from the
 * solution SOL4 with one or more cells emptied. Pencil marks are a 16x5 table indexed by cell and
 * digit.
 */
package sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The mistake check and the auto pencil marks on a 4x4 board (shapes are 2x2 boxes). */
public class SudokuGridTest {
	/**
	 * Box number of each cell, row by row: cells 0, 1, 4 and 5 form box 1, and cells 10, 11, 14
	 * and 15 form box 4.
	 */
	static final int[] S4 = {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4};
	/**
	 * A full solution that fits S4; row 0 reads 1 2 3 4, so cell 0's answer is 1.
	 */
	static final int[] SOL4 = {1, 2, 3, 4, 3, 4, 1, 2, 2, 1, 4, 3, 4, 3, 2, 1};

	static byte[] solution() {
		byte[] b = new byte[SOL4.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte) SOL4[i];
		return b;
	}

	/**
	 * Sets only the listed digits for one cell; index 0 of each row stays unused because digits
	 * run from 1 to 4.
	 */
	static boolean[][] marks(int cell, int... digits) {
		boolean[][] m = new boolean[16][5];
		for (int d : digits) m[cell][d] = true;
		return m;
	}

	static int[] firstEmpty() {
		int[] v = SOL4.clone();
		// Empties cell 0 only, so every other cell keeps its solved value.
		v[0] = 0;
		return v;
	}

	@Test
	public void mistakeCheckCountsErrorsAndWarnings() {
		SudokuGrid grid = new SudokuGrid(S4, new int[16]);
		// 2 clashes with the placed 2 in row 0; 1 is right.
		SudokuGrid.Result r = grid.findConflicts(firstEmpty(), solution(), marks(0, 1, 2), false);
		assertTrue(r.changed);
		assertEquals(1, r.errors);
		assertEquals(0, r.warnings);
		assertTrue(r.cells[0]);
		// A wrong mark that also misses the answer is an error and a warning.
		r = grid.findConflicts(firstEmpty(), solution(), marks(0, 2), false);
		assertEquals(1, r.errors);
		assertEquals(1, r.warnings);
	}

	@Test
	public void unmarkedCellWarnsOnlyWhenAsked() {
		SudokuGrid grid = new SudokuGrid(S4, new int[16]);
		SudokuGrid.Result r = grid.findConflicts(firstEmpty(), solution(), marks(0), false);
		// With the last argument false, a cell with no marks is not reported, so nothing changes.
		assertFalse(r.changed);
		assertEquals(0, r.warnings);
		r = grid.findConflicts(firstEmpty(), solution(), marks(0), true);
		assertTrue(r.changed);
		assertEquals(0, r.errors);
		assertEquals(1, r.warnings);
		assertTrue(r.cells[0]);
	}

	@Test
	public void autoPencilMarksLeaveOutPlacedPeers() {
		SudokuGrid grid = new SudokuGrid(S4, new int[16]);
		Map<?, ?> c = grid.buildCandidates(firstEmpty());
		// Cell 0's row, column and box already hold 2, 3 and 4, which leaves 1 as its only
		// candidate.
		assertEquals(Collections.singletonMap(0, Arrays.asList(1)), c);
		int[] v = SOL4.clone();
		v[0] = v[1] = v[4] = v[5] = 0;
		c = grid.buildCandidates(v);
		assertEquals(Arrays.asList(1), c.get(0));
		// Cell 5 sees 1 and 2 in its row and 1 and 3 in its column, which leaves 4.
		assertEquals(Arrays.asList(4), c.get(5));
		// There is one entry per empty cell, here the four cells of box 1.
		assertEquals(4, c.size());
	}

	@Test
	public void colourGroupsCountAsUnits() {
		int[] colours = new int[16];
		// Colour 1 links cells 0 and 15, which share no row, column or box. The 1 in cell 15
		// therefore removes 1 from cell 0's candidates.
		colours[0] = colours[15] = 1;
		int[] v = new int[16];
		v[15] = 1;
		SudokuGrid grid = new SudokuGrid(S4, colours);
		assertEquals(Arrays.asList(2, 3, 4), grid.buildCandidates(v).get(0));
		// With no colours, nothing on the board is a peer of cell 0, so it keeps all four digits.
		assertEquals(Arrays.asList(1, 2, 3, 4), new SudokuGrid(S4, new int[16]).buildCandidates(v).get(0));
		byte[] sol = new byte[16];
		sol[0] = 1;
		// Marking 1 in cell 0 clashes with cell 15 through the colour group, which gives an error.
		// The 1 is also the answer, so there is no warning.
		SudokuGrid.Result r = grid.findConflicts(v, sol, marks(0, 1), false);
		assertEquals(1, r.errors);
		assertEquals(0, r.warnings);
		// A packed colour (12) makes a cell a member of both groups 1 and 2.
		int[] packed = new int[16];
		packed[0] = packed[15] = 12;
		packed[5] = 1;
		packed[10] = 2;
		grid = new SudokuGrid(S4, packed);
		// Members come back in cell order: 0 and 15 through the packed 12, and 5 through its plain
		// 1.
		List<Integer> one = grid.colorGroup(1);
		assertArrayEquals(new Object[] {0, 5, 15}, one.toArray());
		assertArrayEquals(new Object[] {0, 10, 15}, grid.colorGroup(2).toArray());
		// Most cells have colour 0, yet asking for group 0 gives an empty list.
		assertTrue(grid.colorGroup(0).isEmpty());
	}
}
