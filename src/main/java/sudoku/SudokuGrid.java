package sudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid of cells grouped into rows, columns, shapes and colors, with candidate
 * bookkeeping and conflict checks.
 */
public class SudokuGrid {

	/**
	 * Peer kinds the elimination methods dispatch on; each constant has its own branch in
	 * eliminate.
	 */
	enum PeerType {
		ROW, COLUMN, SHAPE, COLOR
	};

	/**
	 * Outcome of findConflicts: error and warning counts plus a per-cell flag array of length
	 * size.
	 */
	public static class Result {
		public final boolean changed;
		public final int errors;
		public final int warnings;
		/**
		 * True for each cell index that had an error or a warning.
		 */
		public final boolean[] cells;

		public Result(final boolean changed, final int errors,
				final int warnings, final boolean[] cells) {
			this.changed = changed;
			this.errors = errors;
			this.warnings = warnings;
			this.cells = cells;
		}
	}

	private int[] values;
	private boolean[][] candidates;
	/**
	 * Indices of cells whose value is 0, refilled by every load in ascending index order.
	 */
	final List<Integer> emptyCells = new ArrayList<>();
	/**
	 * Shared result set for every eliminate method. Each call clears it, so a caller must copy the
	 * returned set before the next elimination call.
	 */
	private final Set scratch = new HashSet();
	private final int size;
	private final int side;
	private final int subSide;
	private final int[] shapeOf;
	private final int[] colorOf;
	private final List byShape;
	private final List byColor;

	/**
	 * shapeOf and colorOf hold one entry per cell and must have the same length. Shapes run
	 * 1..side. A color packs up to two colors as decimal digits, each 1..side, and 0 means no
	 * color.
	 */
	public SudokuGrid(int[] shapeOf, int[] colorOf) {
		super();
		this.size = shapeOf.length;
		// The grid is square. For example, 81 cells give side 9 and subSide 3.
		this.side = (int) Math.sqrt(size);
		this.subSide = (int) Math.sqrt(side);
		this.shapeOf = Arrays.copyOf(shapeOf, shapeOf.length);
		this.colorOf = Arrays.copyOf(colorOf, colorOf.length);
		// Lists are indexed 1..side. Index 0 stays an empty list, so a color digit of 0
		// contributes no peers.
		byShape = new ArrayList(side + 1);
		byColor = new ArrayList(side + 1);
		for (int i = 0; i < side + 1; i++) {
			byShape.add(new ArrayList(side));
			byColor.add(new ArrayList(side));
		}
		// A cell with color 34 is added to both color group 3 and color group 4.
		for (int i = 0; i < size; i++) {
			for (int j = 1; j <= side; j++) {
				if (this.shapeOf[i] == j) {
					((List) byShape.get(j)).add(i);
				}
				int color = this.colorOf[i];
				int low = color % 10;
				int high = (color / 10) % 10;
				if (low == j || high == j) {
					((List) byColor.get(j)).add(i);
				}
			}
		}
	}

	/**
	 * Checks both colors of a packed value such as 34 against group 3 and group 4. A cell with
	 * color 0 passes whenever val is in range.
	 */
	private boolean checkColor(int[] grid, int place, int val) {
		if (val < 1 || side < val)
			return false;
		int color = this.colorOf[place];
		if (color == 0)
			return true;
		int colour1 = color % 10;
		int colour2 = (color / 10) % 10;
		for (Iterator it = ((List) byColor.get(colour1)).iterator(); it
				.hasNext();) {
			int index = (Integer) it.next();
			if (grid[index] == val && index != place)
				return false;
		}
		for (Iterator it = ((List) byColor.get(colour2)).iterator(); it
				.hasNext();) {
			int i = (Integer) it.next();
			if (grid[i] == val && i != place)
				return false;
		}
		return true;
	}

	private boolean checkColumn(int[] grid, int place, int val) {
		if (val < 1 || side < val)
			return false;
		// The walk starts at the top cell of the column and steps down by side.
		int pos = place % side;
		while (pos < size) {
			if (grid[pos] == val && pos != place)
				return false;
			pos += side;
		}
		return true;
	}

	private boolean checkRow(int[] grid, int place, int val) {
		if (val < 1 || side < val)
			return false;
		int row = place / side;
		int start = row * side;
		int end = start + side;
		for (int i = start; i < end; i++) {
			if (grid[i] == val && i != place)
				return false;
		}
		return true;
	}

	private boolean checkShape(int[] grid, int place, int val) {
		if (val < 1 || side < val)
			return false;
		int shape = this.shapeOf[place];
		for (Iterator it = ((List) byShape.get(shape)).iterator(); it.hasNext();) {
			int i = (Integer) it.next();
			if (grid[i] == val && i != place)
				return false;
		}
		return true;
	}

	/**
	 * Works on a copy, so later edits to grid do not reach values.
	 */
	private void loadValues(int[] grid) {
		this.values = Arrays.copyOf(grid, grid.length);
		emptyCells.clear();
		for (int i = 0; i < size; i++) {
			if (values[i] == 0)
				emptyCells.add(i);
		}
	}

	/**
	 * Only colors that hold every source cell are used. Their other cells lose the given values.
	 */
	private Set eliminateColor(List cells, Set values) {
		this.scratch.clear();
		List digitLeft = absentDigits(cells);
		for (Iterator it = digitLeft.iterator(); it.hasNext();) {
			int digit = (Integer) it.next();
			for (Iterator itCell = ((List) byColor.get(digit)).iterator(); itCell
					.hasNext();) {
				int cell = (Integer) itCell.next();
				// Source cells keep their candidates.
				if (cells.contains(cell))
					continue;
				for (Iterator itVal = values.iterator(); itVal.hasNext();) {
					int val = (Integer) itVal.next();
					if (removeCandidate(cell, val))
						this.scratch.add(cell);
				}
			}
		}
		return this.scratch;
	}

	/**
	 * Clears the values from every non-source cell in each source's column. Sources in the same
	 * column revisit it, and removeCandidate makes the repeat a no-op.
	 */
	private Set eliminateColumn(List cells, Set values) {
		this.scratch.clear();
		for (int idx = 0; idx < cells.size(); ++idx) {
			int start = (Integer) cells.get(idx) % side;
			int pos = start;
			while (pos < size) {
				if (!cells.contains(pos)) {
					for (Iterator it = values.iterator(); it.hasNext();) {
						int val = (Integer) it.next();
						if (removeCandidate(pos, val))
							this.scratch.add(pos);
					}
				}
				pos += side;
			}
		}
		return this.scratch;
	}

	/**
	 * Returns true only if val was still a candidate, so callers record only cells that really
	 * changed.
	 */
	private boolean removeCandidate(int cell, int val) {
		boolean[] candies = candidates[cell];
		if (candies[val]) {
			candies[val] = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Row counterpart of eliminateColumn; non-source cells in each source's row lose the values.
	 */
	private Set eliminateRow(List cells, Set values) {
		this.scratch.clear();
		for (int idx = 0; idx < cells.size(); ++idx) {
			int row = (Integer) cells.get(idx) / side;
			int start = row * side;
			int end = start + side;
			for (int pos = start; pos < end; pos++) {
				if (!cells.contains(pos)) {
					for (Iterator it = values.iterator(); it.hasNext();) {
						int val = (Integer) it.next();
						if (removeCandidate(pos, val))
							this.scratch.add(pos);
					}
				}
			}
		}
		return this.scratch;
	}

	/**
	 * Shape counterpart of eliminateColumn, driven by the shapeOf entry of each source.
	 */
	private Set eliminateShape(List cells, Set values) {
		this.scratch.clear();
		for (int idx = 0; idx < cells.size(); ++idx) {
			int shape = this.shapeOf[(Integer) cells.get(idx)];
			for (int i = 0; i < ((List) byShape.get(shape)).size(); ++i) {
				Integer cell = (Integer) ((List) byShape.get(shape)).get(i);
				if (!cells.contains(cell)) {
					for (Iterator it = values.iterator(); it.hasNext();) {
						int val = (Integer) it.next();
						if (removeCandidate(cell, val))
							this.scratch.add(cell);
					}
				}
			}
		}
		return this.scratch;
	}

	/**
	 * @param checks
	 *            cells to look up
	 * @return colors whose groups contain every one of the given cells
	 */
	private List absentDigits(List checks) {
		List retVal = new ArrayList();
		for (int column = 1; column <= side; column++) {
			List cells = (List) byColor.get(column);
			boolean found = true;
			for (Iterator it = checks.iterator(); it.hasNext();) {
				int i = (Integer) it.next();
				if (!cells.contains(i)) {
					found = false;
					break;
				}
			}
			if (found)
				retVal.add(column);
		}
		return retVal;
	}

	/**
	 * Creates a map of candidates for a single column
	 * 
	 * @param column
	 *            column index surveyed
	 * @return array of arrays indexed by value containing lists of indices in
	 *         that column
	 */
	List[] columnCandidates(int column) {
		// Slot 0 is left null, so read only indices 1..side.
		List[] retVal = new List[side + 1];
		for (int i = 1; i <= side; i++) {
			retVal[i] = new ArrayList();
			int place = column;
			while (place < size) {
				if (candidates[place][i]) {
					retVal[i].add(place);
				}
				place += side;
			}
		}
		return retVal;
	}

	/**
	 * Creates a map of candidates for a single row
	 * 
	 * @param row
	 *            row index surveyed
	 * @return array of arrays indexed by value containing lists of indices in
	 *         that row
	 */
	List[] rowCandidates(int row) {
		List[] retVal = new List[side + 1];
		for (int i = 1; i <= side; i++) {
			retVal[i] = new ArrayList();
			int place = row * side;
			int end = place + side;
			while (place < end) {
				if (candidates[place][i]) {
					retVal[i].add(place);
				}
				place++;
			}
		}
		return retVal;
	}

	/**
	 * Creates a map of candidates for a single shape
	 * 
	 * @param shape
	 *            shape index surveyed
	 * @return array of arrays indexed by value containing lists of indices in
	 *         that shape
	 */
	List[] shapeCandidates(int shape) {
		// shape must be 1..side. Index 0 gives an empty list for every value.
		List[] retVal = new List[side + 1];
		for (int i = 1; i <= side; i++) {
			retVal[i] = new ArrayList();
			for (int j = 0; j < ((List) byShape.get(shape)).size(); j++) {
				int place = (Integer) ((List) byShape.get(shape)).get(j);
				if (candidates[place][i]) {
					retVal[i].add(place);
				}
			}
		}
		return retVal;
	}

	/**
	 * @param place
	 *            index
	 * @param value
	 *            (1-side)
	 * @return hypothetical insertion
	 */
	boolean canPlace(int place, int value) {
		// Tests against the loaded values, not against the candidate arrays.
		return isValid(values, place, value);
	}

	/**
	 * Fails on the first unit that already holds val in another cell. The checked cell's own value
	 * is ignored.
	 */
	boolean isValid(int[] candidate, int place, int val) {
		if (!checkRow(candidate, place, val))
			return false;
		if (!checkColumn(candidate, place, val))
			return false;
		if (!checkShape(candidate, place, val))
			return false;
		if (!checkColor(candidate, place, val))
			return false;

		return true;
	}

	boolean isEmpty(int place) {
		return values[place] == 0;
	}

	/**
	 * @param idx
	 *            to check for valid values
	 * @return List of integers that will give a valid sudoku
	 */
	public List<Integer> candidatesOf(int idx) {
		List<Integer> retVal = new ArrayList<>();
		for (int i = 1; i <= side; i++) {
			if (candidates[idx][i])
				retVal.add(i);
		}
		return retVal;
	}

	/**
	 * Adds an error for each candidate that clashes with placed values. Adds a warning for an
	 * empty cell with no candidates, but only when errors is true, and for one whose candidates
	 * all miss the solution. A cell may be counted several times but is flagged once.
	 */
	public Result findConflicts(int[] targets, byte[] solution, boolean[][] choices,
			boolean errors) {
		int errorCount = 0;
		int warningCount = 0;
		// Replaces the grid state, so emptyCells and candidates refer to the targets and choices
		// passed in here.
		load(targets, choices);
		Set errorLocs = new HashSet();
		for (Iterator it = emptyCells.iterator(); it.hasNext();) {
			boolean solutionKnown = false;
			boolean solutionFound = false;
			int place = (Integer) it.next();
			for (int value = 1; value <= side; value++) {
				if (candidates[place][value]) {
					// Counted once per clashing candidate, not once per cell.
					if (!canPlace(place, value)) {
						errorCount++;
						errorLocs.add(place);
					}
					if (solution[place] == value) {
						solutionKnown = true;
						solutionFound = true;
					} else {
						// Any candidate at all marks the cell as having known options.
						solutionKnown = true;
					}
				}
			}
			if (errors && !solutionKnown) {
				warningCount++;
				errorLocs.add(place);
			}
			if (solutionKnown && !solutionFound) {
				warningCount++;
				errorLocs.add(place);
			}
		}
		// changed is true only if at least one cell was flagged.
		boolean[] errorSquares = new boolean[size];
		boolean changed = false;
		for (Iterator it = errorLocs.iterator(); it.hasNext();) {
			errorSquares[(Integer) it.next()] = true;
			changed = true;
		}
		return new Result(changed, errorCount, warningCount, errorSquares);
	}

	public void load(int[] targets, boolean[][] choices) {
		loadValues(targets);
		// Keeps the caller's arrays rather than a copy. Later removals write straight into
		// choices.
		candidates = choices;
	}

	public final int getSide() {
		return side;
	}

	public final int getSize() {
		return size;
	}

	public int valueAt(int pos) {
		return this.values[pos];
	}

	public final int colorAt(int pos) {
		return colorOf[pos];
	}

	public final int shapeAt(int pos) {
		return shapeOf[pos];
	}

	/**
	 * Removes from the target cells every value not in the confirmed list
	 * 
	 * @param targets
	 *            cells to prune
	 * @param confirmedTargets
	 *            values to keep
	 * @return cells whose candidates changed
	 */
	Set eliminateFromCells(Set targets, List confirmedTargets) {
		// For each target, clears every value 1..side that is not listed in confirmedTargets.
		this.scratch.clear();
		for (Iterator it = targets.iterator(); it.hasNext();) {
			int idx = (Integer) it.next();
			for (int i = 1; i <= side; i++) {
				if (!confirmedTargets.contains(i)) {
					if (removeCandidate(idx, i))
						this.scratch.add(idx);
				}
			}
		}
		return this.scratch;
	}

	/**
	 * Eliminates a value from a set of cells
	 * 
	 * @param targets
	 *            cells to prune
	 * @param digit
	 *            value to remove
	 * @return cells whose candidates changed
	 */
	Set eliminateDigit(Set targets, int digit) {
		this.scratch.clear();
		for (Iterator it = targets.iterator(); it.hasNext();) {
			int idx = (Integer) it.next();
			if (removeCandidate(idx, digit))
				this.scratch.add(idx);
		}
		return this.scratch;
	}

	/**
	 * @param peerType Colunm/Row/Shape/Colour
	 * @param sources Cells that set the in/out boundary
	 * @param v value for elimination
	 * @return cells whose candidates changed
	 */
	Set eliminateInUnit(PeerType peerType, List sources, int v) {
		// Wraps the single value in a set so all four unit kinds share one path.
		Set values = new HashSet(1);
		values.add(v);
		return eliminate(peerType, sources, values);
	}

	/**
	 * Removes the values from the peers of the source cells in the given unit
	 * type
	 * 
	 * @return cells whose candidates changed
	 */
	Set eliminate(PeerType peerType, List sources, Set values) {
		switch (peerType) {
		case ROW:
			return eliminateRow(sources, values);
		case COLUMN:
			return eliminateColumn(sources, values);
		case SHAPE:
			return eliminateShape(sources, values);
		case COLOR:
			return eliminateColor(sources, values);
		}
		// Reached only if a PeerType constant has no case above.
		throw new RuntimeException("PeerType missing");
	}

	/**
	 * Keeps the sources that lie in the given color group, in their original order.
	 */
	List retainInColor(List sources, int color) {
		List retVal = new ArrayList();
		for (Iterator it = sources.iterator(); it.hasNext();) {
			int cell = (Integer) it.next();
			if (((List) byColor.get(color)).contains(cell))
				retVal.add(cell);
		}
		return retVal;
	}

	/**
	 * @param i color index
	 * @return cells in that color
	 */
	public final List<Integer> colorGroup(int i) {
		return (List<Integer>) byColor.get(i);
	}

	/**
	 * @param i shape index
	 * @return cells in that shape
	 */
	public final List<Integer> shapeGroup(int i) {
		return (List<Integer>) byShape.get(i);
	}

	/**
	 * @param color
	 * @return cell that resolves solution to a single value
	 */
	Pair<Integer, Integer> findSoleInColor(int color) {
		// Color 0 has no group, so it can never yield a sole cell.
		if (color == 0)
			return null;
		// For side 9 this is 0x3FF. Each placed value clears its bit. Bit 0 is never cleared.
		int seen = (1 << (side+1)) - 1;  // bits 0 through side set
		int count = 0;
		int xid = 0;
		for (int col = 0; col < ((List) byColor.get(color)).size(); col++) {
			int idx = (Integer) ((List) byColor.get(color)).get(col);
			int val = values[idx];
			if (val == 0) {
				count++;
				xid = idx;
			} else {
				int r = ~(1 << val);   // knock out this bit
				seen &= r;
			}
		}
		if (count == 1) {
			// Returns the highest bit still set. With side 9 and seen = bits {0,5}, this gives 31
			// - 26 = 5.
			int val = 31 - Integer.numberOfLeadingZeros(seen);
			return new Pair<>(xid, val);
		}

		return null;
	}

	/**
	 * @param col column to check
	 * @return idx and value of singular candidate...or null
	 */
	Pair<Integer, Integer> findSoleInColumn(int col) {
		// Same bitmask scan as findSoleInColor, walking down one column.
		int seen = (1 << (side+1)) - 1;  // bits 0 through side set
		int count = 0;
		int xid = 0;
		int column = col;
		while (column < size) {
			int val = values[column];
			if (val == 0) {
				count++;
				xid = column;
			} else {
				int r = ~(1 << val);   // knock out this bit
				seen &= r;
			}
			column += side;
		}
		if (count == 1) {
			int val = 31 - Integer.numberOfLeadingZeros(seen);
			return new Pair<>(xid, val);
		}

		return null;
	}

	/**
	 * @param r row to check
	 * @return idx and value of singular candidate...or null
	 */
	Pair<Integer, Integer> findSoleInRow(int r) {
		// Same bitmask scan, over the cells r*side .. r*side+side-1.
		int seen = (1 << (side+1)) - 1;  // bits 0 through side set
		int count = 0;
		int xid = 0;
		int row = r * side;
		int end = row + side;
		for (int idx = row; idx < end; idx++) {
			int val = values[idx];
			if (val == 0) {
				count++;
				xid = idx;
			} else {
				int q = ~(1 << val);   // knock out this bit
				seen &= q;
			}
		}
		if (count == 1) {
			int val = 31 - Integer.numberOfLeadingZeros(seen);
			return new Pair<>(xid, val);
		}

		return null;
	}

	/**
	 * @param shape to check
	 * @return idx and value of singular candidate...or null
	 */
	Pair<Integer, Integer> findSoleInShape(int shape) {
		// Same bitmask scan over the cells of one shape.
		int seen = (1 << (side+1)) - 1;  // bits 0 through side set
		int count = 0;
		int xid = 0;
		for (int ind=0; ind < ((List) byShape.get(shape)).size(); ind++) {
			int idx = (Integer) ((List) byShape.get(shape)).get(ind);
			int val = values[idx];
			if (val == 0) {
				count++;
				xid = idx;
			} else {
				int p = ~(1 << val);   // knock out this bit
				seen &= p;
			}
		}
		if (count == 1) {
			int val = 31 - Integer.numberOfLeadingZeros(seen);
			return new Pair<>(xid, val);
		}

		return null;
	}

	/**
	 * @param color color to check
	 * @param v value to place
	 * @return the only empty cell of the color that can take v, or -100
	 */
	int uniqueInColor(int color, int v) {
		// -100 is the not-found marker shared by all uniqueIn methods.
		if (color == 0)
			return -100;
		int count = 0;
		int xid = 0;
		for (int idx = 0; idx < ((List) byColor.get(color)).size(); idx++) {
			int p = (Integer) ((List) byColor.get(color)).get(idx);
			// Counts only empty cells where v breaks no row, column, shape or color rule.
			if (isEmpty(p) && canPlace(p, v)) {
				count++;
				xid = p;
			}
		}
		if (count == 1) {
			return xid;
		}
		return -100;
	}

	/**
	 * Returns the only empty cell in the column that can take v, or -100.
	 */
	int uniqueInColumn(int col, int v) {
		int count = 0;
		int xid = 0;
		int offset = col;
		while (offset < size) {
			if (isEmpty(offset) && canPlace(offset, v)) {
				count++;
				xid = offset;
			}
			offset += side;
		}
		if (count == 1) {
			return xid;
		}
		return -100;
	}

	/**
	 * Returns the only empty cell in the row that can take v, or -100.
	 */
	int uniqueInRow(int row, int v) {
		int offset = row * side;
		int end = offset + side;
		int count = 0;
		int xid = 0;
		while (offset < end) {
			if (isEmpty(offset) && canPlace(offset, v)) {
				count++;
				xid = offset;
			}
			offset += 1;
		}
		if (count == 1) {
			return xid;
		}
		return -100;
	}

	/**
	 * Returns the only empty cell in shape dex that can take v, or -100.
	 */
	int uniqueInShape(int dex, int v) {
		int count = 0;
		int xid = 0;
		for (int ind = 0; ind < ((List) byShape.get(dex)).size(); ind++) {
			int p = (Integer) ((List) byShape.get(dex)).get(ind);
			if (isEmpty(p) && canPlace(p, v)) {
				count++;
				xid = p;
			}
		}
		if (count == 1) {
			return xid;
		}
		return -100;
	}

	/**
	 * Computes the candidates of every empty cell from the placed values.
	 * 
	 * @param values
	 *            cell values, 0 for empty
	 * @return map from empty cell index to its non-empty candidate list
	 */
	public Map buildCandidates(int[] values) {
		// Local table, separate from the loaded candidates. This method reads only the values
		// argument.
		boolean[][] candidates = new boolean[size][side + 1];
		List emptiesList = new ArrayList();

		for (int i = 0; i < size; i++) {
			if (values[i] != 0)
				continue;

			for (int v = 1; v <= side; v++)
				candidates[i][v] = true;
			emptiesList.add(i);
		}

		// Remove values already placed in each empty cell's peers
		for (Iterator it = emptiesList.iterator(); it.hasNext();) {
			int i = (Integer) it.next();
			int row = i / side;
			int col = i % side;
			int block = this.shapeOf[i];
			int color = this.colorOf[i];
			int low = color % 10;
			int high = (color / 10) % 10;

			// propagate along row, col, block and color
			int start = row * side;
			int end = start + side;
			for (int idx = start; idx < end; idx++) {
				// An empty peer has value 0 and clears slot 0, which is never read.
				candidates[i][values[idx]] = false;
			}

			int idx = col;
			while (idx < size) {
				candidates[i][values[idx]] = false;
				idx += side;
			}

			for (int j = 0; j < ((List) byShape.get(block)).size(); j++) {
				candidates[i][values[(Integer) ((List) byShape.get(block)).get(j)]] = false;
			}

			// A color digit of 0 selects the empty list at index 0 and removes nothing.
			for (int j = 0; j < ((List) byColor.get(low)).size(); j++) {
				candidates[i][values[(Integer) ((List) byColor.get(low)).get(j)]] = false;
			}

			for (int j = 0; j < ((List) byColor.get(high)).size(); j++) {
				candidates[i][values[(Integer) ((List) byColor.get(high)).get(j)]] = false;
			}
		}

		Map retVal = new HashMap();
		for (Iterator it = emptiesList.iterator(); it.hasNext();) {
			int i = (Integer) it.next();
			List cand = new ArrayList(side);
			for (int k = 1; k <= side; k++) {
				if (candidates[i][k]) {
					cand.add(k);
				}
			}
			// Empty cells left with no candidates are left out of the map.
			if (cand.size() > 0)
				retVal.put(i, cand);
		}
		return retVal;
	}

	/**
	 * Per value 1..side, lists the cells of the color group that still have it as a candidate.
	 * Slot 0 is null.
	 */
	List[] candidatesByColor(int color) {
		List[] retVal = new List[side + 1];
		for (int i = 1; i <= side; i++) {
			retVal[i] = new ArrayList();
			for (int j = 0; j < ((List) byColor.get(color)).size(); j++) {
				int place = (Integer) ((List) byColor.get(color)).get(j);
				if (candidates[place][i]) {
					retVal[i].add(place);
				}
			}
		}
		return retVal;
	}
}
