package sudoku;

import android.content.Context;

import androidx.annotation.StringRes;

import com.talderix.nyanberplace.R;
import app.game.GameConstants;

import app.tutorial.BoardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import sudoku.SudokuGrid.PeerType;

/**
 * Finds the next solving hint for a grid and writes its presentation into the board: the title,
 * and the highlighted, locked, marked and pending cells. Each finder returns the first match in a
 * fixed scan order, so the same grid always yields the same hint.
 */
public class HintFinder {

    /**
     * Hint techniques in the order they are listed for display. Each carries a numeric index and a
     * format string resource; the string takes one argument, either a number or a comma-separated
     * list of values.
     */
    public enum Technique {
        FILL_LAST_ONE(0, R.string.hint_title_fill_last_one),
        CRBE(1, R.string.hint_title_crbe),
        NAKED_SINGLE(2, R.string.hint_title_naked_single),
        HIDDEN_SINGLE(3, R.string.hint_title_hidden_single),
        NAKED_PAIR(4, R.string.hint_title_naked_pair),
        HIDDEN_PAIR(5, R.string.hint_title_hidden_pair),
        CCM(6, R.string.hint_title_ccm),
        NAKED_TRIPLE(7, R.string.hint_title_naked_triple),
        HIDDEN_TRIPLE(8, R.string.hint_title_hidden_triple),
        NAKED_QUAD(9, R.string.hint_title_naked_quad),
        HIDDEN_QUAD(10, R.string.hint_title_hidden_quad),
        X_WING(11, R.string.hint_title_x_wing),
        SWORD_FISH(12, R.string.hint_title_sword_fish),
        XY_WING(13, R.string.hint_title_xy_wing),
        JERRY_FISH(14, R.string.hint_title_jerry_fish),
        UNEXPECTED(15, R.string.hint_title_unexpected);

        Technique(int index, @StringRes int id) {
            this.index = index;
            this.messageId = id;
        }

        final public int index;
        private final @StringRes int messageId;

        /**
         * Formats the number with the default locale, so digit shapes follow the device settings.
         */
        private String describeNumber(Context context, int number) {
            return context.getString(messageId, String.format(Locale.getDefault(), "%d", number));
        }

        /**
         * Copies the values into a TreeSet so the list comes out in ascending order whatever the
         * source set's iteration order. For example, {7, 2, 5} becomes "2,5,7". An empty set
         * yields an empty argument string.
         */
        private String describeCells(Context context, Set<Integer> values) {
            TreeSet set = new TreeSet(values);
            StringBuilder stringBuilder = new StringBuilder();
            int counter = 0;
            int size = set.size();
            for (Object aSet : set) {
                int value = (Integer) aSet;
                stringBuilder.append(String.format(Locale.getDefault(), "%d", value));
                counter += 1;
                // A comma goes between items only, never after the last one.
                if (counter < size) stringBuilder.append(",");
            }
            return context.getString(messageId, stringBuilder.toString());
        }
        static String describeWithNumber(Technique technique, Context context, int number) {
            return technique.describeNumber(context, number);
        }

        static String describeWithCells(Technique technique, Context context, Set<Integer> values) {
            return technique.describeCells(context, values);
        }
    }

    /**
     * Assigned on each call to nextHint or nextBasicHint. Every finder and apply method reads it,
     * so they must only run after one of those calls.
     */
    private SudokuGrid grid;
    private final BoardView board;

    public HintFinder(BoardView board) {
        this.board = board;
    }

    /**
     * Looks for a unit that is missing only one value, scanning rows, then columns, then shapes,
     * then colors. Rows and columns are indexed from 0; shapes and colors are numbered from 1 to
     * getSide(). The pair holds the cell index and the value.
     */
    private UnitRef findFillLastOneHint() {
        for (int i = 0; i < grid.getSide(); i++) {
            Pair<Integer, Integer> pair = grid.findSoleInRow(i);
            if (pair != null) return new UnitRef(pair.getFirst(), pair.getSecond(), Unit.ROW);
        }
        for (int j = 0; j < grid.getSide(); j++) {
            Pair<Integer, Integer> pair = grid.findSoleInColumn(j);
            if (pair != null) return new UnitRef(pair.getFirst(), pair.getSecond(), Unit.COLUMN);
        }
        for (int n = 1; n <= grid.getSide(); n++) {
            Pair<Integer, Integer> pair = grid.findSoleInShape(n);
            if (pair != null) return new UnitRef(pair.getFirst(), pair.getSecond(), Unit.SHAPE);
        }
        for (int k = 1; k <= grid.getSide(); k++) {
            Pair<Integer, Integer> pair = grid.findSoleInColor(k);
            if (pair != null) return new UnitRef(pair.getFirst(), pair.getSecond(), Unit.COLOR);
        }
        return null;
    }

    /**
     * For each value from 1 up, looks for an empty cell that is the value's only possible place in
     * some row, column, shape or color. uniqueIn* returns a negative index when there is no single
     * place. The isEmpty check skips a cell that already holds a value.
     */
    private UnitRef findCrbeHint() {
        for (int value = 1; value <= grid.getSide(); value++) {
            for (int i = 0; i < grid.getSide(); i++) {
                int index = grid.uniqueInRow(i, value); // Must be unique in a row, of course.
                if (index >= 0 && grid.isEmpty(index)) {
                    return new UnitRef(index, value, Unit.ROW);
                }
                index = grid.uniqueInColumn(i, value); // Must be unique in a column, of course.
                if (index >= 0 && grid.isEmpty(index)) {
                    return new UnitRef(index, value, Unit.COLUMN);
                }
                // Shapes and colors are numbered from 1, so the 0-based loop counter is shifted by
                // one.
                index = grid.uniqueInShape(i + 1, value); // Must be unique in a shape, of course.
                if (index >= 0 && grid.isEmpty(index)) {
                    return new UnitRef(index, value, Unit.SHAPE);
                }
                index = grid.uniqueInColor(i + 1, value); // Must be unique in a color, of course.
                if (index >= 0 && grid.isEmpty(index)) {
                    return new UnitRef(index, value, Unit.COLOR);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first empty cell with exactly one candidate. The unit is reported as SHAPE only
     * to fill the field; NAKED_SINGLE display ignores the unit.
     */
    private UnitRef findNakedSingleHint() {
        for (int cell : grid.emptyCells) {
            if (grid.candidatesOf(cell).size() == 1) {
                int value = grid.candidatesOf(cell).get(0);
                return new UnitRef(cell, value, Unit.SHAPE);
            }
        }
        return null;
    }

    /**
     * The candidate tables are indexed by value, so slot 0 is unused and values run from 1 to
     * getSide(). The first value with exactly one possible cell in any unit wins.
     */
    private UnitRef findHiddenSingleHint() {
        // Search for possible hidden singles by row, column, shape, color.
        for (int i = 0; i < grid.getSide(); i++) {
            // Find unique candidates by row.
            List<Integer>[] candidatesByValue = grid.rowCandidates(i);
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidatesByValue[value].size() == 1) {
                    int cell = candidatesByValue[value].get(0);
                    return new UnitRef(cell, value, Unit.ROW);
                }
            }
        }
        for (int j = 0; j < grid.getSide(); j++) {
            // Find unique candidates by column.
            List<Integer>[] candidatesByValue = grid.columnCandidates(j);
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidatesByValue[value].size() == 1) {
                    int cell = candidatesByValue[value].get(0);
                    return new UnitRef(cell, value, Unit.COLUMN);
                }
            }
        }
        for (int shape = 1; shape <= grid.getSide(); shape++) {
            // Find unique candidates by shape.
            List<Integer>[] candidatesByValue = grid.shapeCandidates(shape);
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidatesByValue[value].size() == 1) {
                    int cell = candidatesByValue[value].get(0);
                    return new UnitRef(cell, value, Unit.SHAPE);
                }
            }
        }
        for (int color = 1; color <= grid.getSide(); color++) {
            // Find unique candidates by color.
            List<Integer>[] candidatesByValue = grid.candidatesByColor(color);
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidatesByValue[value].size() == 1) {
                    int cell = candidatesByValue[value].get(0);
                    return new UnitRef(cell, value, Unit.COLOR);
                }
            }
        }
        return null;
    }

    /**
     * Builds every combination of `size` values from 1..getSide(), then gathers the empty cells
     * whose candidates all fall inside that combination. Only cells with at most `size` candidates
     * can qualify, which is why the list is pre-filtered. At least `size` such cells are needed
     * before any unit is checked.
     */
    private Deduction findNakedSubset(int size) {
        // Analyze naked-pair/triple/quad hints in each row, column, shape, and color.
        List<Integer> emptyCells = new ArrayList<>();
        for (int i = 0; i < grid.emptyCells.size(); i++) {
            int cell = grid.emptyCells.get(i);
            if (grid.candidatesOf(cell).size() <= size) emptyCells.add(cell);
        }
        List<Integer> candidateList = new ArrayList<>(grid.getSide());
        for (int i = 1; i <= grid.getSide(); i++) {
            candidateList.add(i);
        }
        List<List<Integer>> listOfCandidateSets = new ArrayList<>();
        collectValueCombinations(listOfCandidateSets,
                new ArrayList<Integer>(), candidateList, 0, size - 1, 0);
        List<Integer> items = new ArrayList<>();
        nextPair:
        for (List<Integer> candidates : listOfCandidateSets) {
            items.clear();
            // Find all cells that contain only a subset of candidates in each set.
            nextCell:
            for (int cell : emptyCells) {
                for (int value : grid.candidatesOf(cell)) {
                    // A single candidate outside the combination disqualifies the cell, so the
                    // labeled continue jumps straight to the next cell.
                    if (!candidates.contains(value)) continue nextCell;
                }
                // If a given cell has only a subset of candidates in a given set, add that cell to
                // the matching list.
                items.add(cell);
            }
            // There must be at least as many matching cells as there are values in the combination
            // set.
            if (items.size() < size) continue nextPair;
            // Check for naked subsets in a given row.
            Deduction deduction = checkRowSubset(items, size);
            if (deduction != null) return deduction;
            // Check for naked subsets in a given column.
            deduction = checkColumnSubset(items, size);
            if (deduction != null) return deduction;
            // Check for naked subsets in a given shape.
            deduction = checkShapeSubset(items, size);
            if (deduction != null) return deduction;
            // Check for naked subsets in a given color.
            deduction = checkColorSubset(items, size);
            if (deduction != null) return deduction;
        }
        return null;
    }

    /**
     * For each unit, collects the values that can go in at least 1 and at most `size` cells of
     * that unit. These are then tested as combinations of `size` values confined to exactly `size`
     * cells.
     */
    private Deduction findHiddenSubset(int size) {
        // Analyze hidden-pair/triple/quad deductions in each row, column, shape, and color.
        List<IndexGroup> indexGroups = new ArrayList<>();
        for (int i = 0; i < grid.getSide(); i++) {
            indexGroups.clear();
            List<Integer>[] candidates = grid.rowCandidates(i);
            // Identify candidates by value up to the subset size.
            for (int value = 1; value <= grid.getSide(); value++) {
                // A value with no possible cell is skipped. Otherwise a solved value would be
                // counted as present in the unit.
                if (candidates[value].size() > 0 && candidates[value].size() <= size) {
                    indexGroups.add(new IndexGroup(value, candidates[value]));
                }
            }
            // Check for hidden subsets in a given row.
            Deduction deduction = findHiddenSubsetInUnit(size, indexGroups, Unit.ROW);
            if (deduction != null) return deduction;
        }
        for (int j = 0; j < grid.getSide(); j++) {
            indexGroups.clear();
            List<Integer>[] candidates = grid.columnCandidates(j);
            // Identify candidates by value up to the subset size.
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidates[value].size() > 0 && candidates[value].size() <= size) {
                    indexGroups.add(new IndexGroup(value, candidates[value]));
                }
            }
            // Check for hidden subsets in a given column.
            Deduction deduction = findHiddenSubsetInUnit(size, indexGroups, Unit.COLUMN);
            if (deduction != null) return deduction;
        }
        for (int n = 1; n <= grid.getSide(); n++) {
            indexGroups.clear();
            List<Integer>[] candidates = grid.shapeCandidates(n);
            // Identify candidates by value up to the subset size.
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidates[value].size() > 0 && candidates[value].size() <= size) {
                    indexGroups.add(new IndexGroup(value, candidates[value]));
                }
            }
            // Check for hidden subsets in a given shape.
            Deduction deduction = findHiddenSubsetInUnit(size, indexGroups, Unit.SHAPE);
            if (deduction != null) return deduction;
        }
        for (int k = 1; k <= grid.getSide(); k++) {
            indexGroups.clear();
            List<Integer>[] candidates = grid.candidatesByColor(k);
            // Identify candidates by value up to the subset size.
            for (int value = 1; value <= grid.getSide(); value++) {
                if (candidates[value].size() > 0 && candidates[value].size() <= size) {
                    indexGroups.add(new IndexGroup(value, candidates[value]));
                }
            }
            // Check for hidden subsets in a given color.
            Deduction deduction = findHiddenSubsetInUnit(size, indexGroups, Unit.COLOR);
            if (deduction != null) return deduction;
        }
        return null;
    }

    /**
     * For each value, row groups where the value has 2..size places are tested for a column-based
     * fish, and column groups for a row-based fish. A group with only one place is left out,
     * because that case is a single rather than a fish.
     */
    private Deduction findFishOfSize(int size) {
        List<IndexGroup> indexGroups = new ArrayList<>();
        List<IndexGroup> indexGroup2 = new ArrayList<>();
        // Analyze fish hints of a given size.
        for (int value = 1; value <= grid.getSide(); value++) {
            // Find row-related deductions.
            indexGroups.clear();
            for (int i = 0; i < grid.getSide(); i++) {
                List<Integer>[] candidates = grid.rowCandidates(i);
                // Find cell-index sets that may be row positions for fish candidates.
                if (candidates[value].size() >= 2 && candidates[value].size() <= size) {
                    // Add an index-group for each row in which the given value is a candidate.
                    indexGroups.add(new IndexGroup(i, candidates[value]));
                }
            }
            // Check for row fish candidates or column-fish deductions.
            Deduction deduction = findColumnFishCandidates(size, indexGroups, value);
            if (deduction != null) return deduction;
            // Find column-related deductions.
            indexGroup2.clear();
            for (int j = 0; j < grid.getSide(); j++) {
                List<Integer>[] candidates = grid.columnCandidates(j);
                // Find cell-index sets that may be column positions for fish candidates.
                if (candidates[value].size() >= 2 && candidates[value].size() <= size) {
                    // Add an index-group for each column in which the given value is a candidate.
                    indexGroup2.add(new IndexGroup(j, candidates[value]));
                }
            }
            // Check for column fish candidates or row-fish deductions.
            deduction = findRowFishCandidates(size, indexGroup2, value);
            if (deduction != null) return deduction;
        }
        return null;
    }

    /**
     * Searches three distinct bi-value cells A, B and C. A and B share exactly one value, and C
     * holds both values that A and B do not share. The eliminated value is the one B and C have in
     * common.
     */
    private Snapshot findXyWing() {
        List<BivalueCell> bivalueCells = new ArrayList<>();
        for (int i = 0; i < grid.emptyCells.size(); i++) {
            int cell = grid.emptyCells.get(i);
            // Find all bi-value cells.
            if (grid.candidatesOf(cell).size() == 2) {
                int a = grid.candidatesOf(cell).get(0);
                int b = grid.candidatesOf(cell).get(1);
                bivalueCells.add(new BivalueCell(grid, cell, a, b));
            }
        }
        for (int i = 0; i < bivalueCells.size(); i++) {
            int cellA = bivalueCells.get(i).cell;
            // Bit mask of the two candidate values of a bi-value cell.  The bit-representation of
            // a bi-value cell does not mark its cell index.
            int valuesA = (1 << bivalueCells.get(i).firstValue) | (1 << bivalueCells.get(i).secondValue);
            for (int j = 0; j < bivalueCells.size(); j++) {
                int cellB = bivalueCells.get(j).cell;
                if (cellB == cellA) continue;
                int valuesB = (1 << bivalueCells.get(j).firstValue) | (1 << bivalueCells.get(j).secondValue);
                // Another bi-value cell must differ by one candidate in order to be part of an
                // XY-wing.
                if (Integer.bitCount(valuesA & valuesB) != 1) continue;
                for (int k = 0; k < bivalueCells.size(); k++) {
                    int cellC = bivalueCells.get(k).cell;
                    if (cellC == cellA || cellC == cellB) continue;
                    int valuesC = (1 << bivalueCells.get(k).firstValue) | (1 << bivalueCells.get(k).secondValue);
                    // The third cell must hold both values that the first two cells do not share.
                    if (Integer.bitCount((valuesA ^ valuesB) & valuesC) != 2) continue;
                    // Got an XY-wing grouping.
                    BivalueCell bivalueA = bivalueCells.get(i);
                    BivalueCell bivalueB = bivalueCells.get(j);
                    BivalueCell bivalueC = bivalueCells.get(k);
                    // The result is the index of the highest set bit. Because B and C share one
                    // value, this is that value. For example, B = {3, 5} and C = {5, 7}: the AND
                    // is 1<<5, and 31 - 26 = 5.
                    int value = 31 - Integer.numberOfLeadingZeros(valuesC & valuesB);
                    List<Set<Integer>> listOfSets = buildXyWingSets(bivalueA, bivalueB, bivalueC, value);
                    // Rejected when A does not see both B and C, or when no cell seen by both B
                    // and C has the value to remove. The search then moves on to the next C.
                    if (listOfSets == null) continue;
                    List<Integer> cells = new ArrayList<>();
                    cells.add(bivalueA.cell);
                    cells.add(bivalueB.cell);
                    cells.add(bivalueC.cell);
                    Set<Integer> peerSet = listOfSets.get(0);
                    Set<Integer> matchSet = listOfSets.get(1);
                    Set<Integer> removedIndices = listOfSets.get(2);
                    return new Snapshot(cells, peerSet, matchSet, removedIndices, value);
                }
            }
        }
        return null;
    }

    /**
     * Looks for a value whose `size` possible places in one unit all lie inside a second unit,
     * which allows eliminations in that second unit. Sizes 2 and 3 are tried separately by
     * nextHint.
     */
    private Deduction findLockedGroupOfSize(int size) {
        // Intersections and shared peer-groups by row.
        for (int i = 0; i < grid.getSide(); i++) {
            // Iterate through the row for rows containing multiple occurrences of a given
            // value in the associated cell-candidates table.
            List<Integer>[] rowCandidates = grid.rowCandidates(i);
            for (int value = 1; value <= grid.getSide(); value++) {
                // The row must contain exactly 'size' candidates in order to be a fixed-size
                // row intersection with adjacent shape- or color-groups.
                if (rowCandidates[value].size() != size) continue;
                // Find out whether the row of cell-indices in which the given value is a
                // candidate is also a shape or color group.  The candidate value
                // must be confined to one row in the corresponding shape or color group.
                Deduction deduction = checkShapeGroup(rowCandidates[value], value, Unit.ROW);
                if (deduction != null) return deduction;
                deduction = checkColorGroup(rowCandidates[value], value, Unit.ROW);
                if (deduction != null) return deduction;
            }
        }
        // Intersections by column.
        for (int j = 0; j < grid.getSide(); j++) {
            // Iterate through the column for columns containing multiple occurrences of a
            // given value in the associated cell-candidates table.
            List<Integer>[] columnCandidates = grid.columnCandidates(j);
            for (int value = 1; value <= grid.getSide(); value++) {
                // The column must contain exactly 'size' candidates in order to be a fixed-size
                // column intersection with adjacent shape or color groups.
                if (columnCandidates[value].size() != size) continue;
                // Find out whether the column of cell-indices in which the given value is a
                // candidate is also a shape or color group.  If so, then the candidate value
                // is confined to its one column within the corresponding shape or color group.
                Deduction deduction = checkShapeGroup(columnCandidates[value], value, Unit.COLUMN);
                if (deduction != null) return deduction;
                deduction = checkColorGroup(columnCandidates[value], value, Unit.COLUMN);
                if (deduction != null) return deduction;
            }
        }
        // Analyze CCM hints by shape.
        for (int n = 1; n <= grid.getSide(); n++) {
            // Iterate through the shape-group for shapes containing multiple occurrences of
            // a given value in their associated cell-candidates tables.
            List<Integer>[] shapeCandidates = grid.shapeCandidates(n);
            for (int value = 1; value <= grid.getSide(); value++) {
                // The shape must contain exactly 'size' candidates in order to be a fixed-size
                // shape intersection with adjacent row, column, or color groups.
                if (shapeCandidates[value].size() != size) continue;
                // Find out whether the shape in which the given cell-index is located is also a
                // row, column, or color group.  Check for a straight line in which all tested
                // cell-indices are shape-related.
                Deduction deduction = checkRowGroup(shapeCandidates[value], value, Unit.SHAPE);
                if (deduction != null) return deduction;
                deduction = checkColumnGroup(shapeCandidates[value], value, Unit.SHAPE);
                if (deduction != null) return deduction;
                deduction = checkColorGroup(shapeCandidates[value], value, Unit.SHAPE);
                if (deduction != null) return deduction;
            }
        }
        // Analyze CCM hints by color.
        for (int k = 1; k <= grid.getSide(); k++) {
            // Iterate through the color-group for colors containing multiple occurrences
            // of a given value in their associated cell-candidates tables.
            List<Integer>[] colorCandidates = grid.candidatesByColor(k);
            for (int value = 1; value <= grid.getSide(); value++) {
                // The color must contain exactly 'size' candidates in order to be a fixed-size
                // color intersection with adjacent row, column, or shape groups.
                if (colorCandidates[value].size() != size) continue;
                // Find out whether the color in which the given cell-index is located is also a
                // row, column, or shape group.  Check for a straight line in which all tested
                // cell-indices are color-related.
                Deduction deduction = checkRowGroup(colorCandidates[value], value, Unit.COLOR);
                if (deduction != null) return deduction;
                deduction = checkColumnGroup(colorCandidates[value], value, Unit.COLOR);
                if (deduction != null) return deduction;
                deduction = checkShapeGroup(colorCandidates[value], value, Unit.COLOR);
                if (deduction != null) return deduction;
            }
        }
        return null;
    }

    /**
     * Checks for an intersection in which every member-index is in the same row.
     * @param cellIndices contains the intersecting cell-indices in any order.
     * @param value is the candidate value common to every cell-index.
     * @return a deduction if the cell-indices are all in the same row and candidates can be
     * eliminated, null otherwise.
     */
    private Deduction checkRowGroup(List<Integer> cellIndices, int value, Unit sourceUnit) {
        // Confirm that the cell-indices are in the same row.
        int comparatorIndex = cellIndices.get(0) / grid.getSide();
        for (int i = 1; i < cellIndices.size(); i++) {
            int cellIndex = cellIndices.get(i) / grid.getSide();
            if (cellIndex == comparatorIndex) continue;
            return null;
        }
        // All of the cell-indices reference cells in the same row.  See if those cells can be
        // eliminated in the associated row.
        Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.ROW, cellIndices, value);
        // Returns a deduction only when at least one candidate is actually removed, so a group
        // with nothing to remove falls through to the next check.
        if (removedIndices.size() > 0) {
            // The cell-indices all refer to cells in the same row.
            return new Deduction(cellIndices, removedIndices, value, Unit.ROW, sourceUnit);
        }
        return null;
    }

    /**
     * Checks for an intersection in which every member-index is in the same column.
     * @param cellIndices contains the intersecting cell-indices in any order.
     * @param value is the candidate value common to every cell-index.
     * @return a deduction if the cell-indices are all in the same column and candidates can be
     * eliminated, null otherwise.
     */
    private Deduction checkColumnGroup(List<Integer> cellIndices, int value, Unit sourceUnit) {
        // Confirm that the cell-indices are in the same column.
        int comparatorIndex = cellIndices.get(0) % grid.getSide();
        for (int i = 1; i < cellIndices.size(); i++) {
            int cellIndex = cellIndices.get(i) % grid.getSide();
            if (cellIndex == comparatorIndex) continue;
            return null;
        }
        // All of the cell-indices reference cells in the same column.  See if those cells can be
        // eliminated in the associated column.
        Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.COLUMN, cellIndices, value);
        if (removedIndices.size() > 0) {
            // The cell-indices all refer to cells in the same column.
            return new Deduction(cellIndices, removedIndices, value, Unit.COLUMN, sourceUnit);
        }
        return null;
    }

    /**
     * Checks for a shape intersection with adjacent rows, columns, or color groups.
     * @param cellIndices contains the intersecting cell-indices in any order.
     * @param value is the candidate value common to every cell-index.
     * @return a deduction if the cell-indices are all in the same shape and candidates can be
     * eliminated, null otherwise.
     */
    private Deduction checkShapeGroup(List<Integer> cellIndices, int value, Unit sourceUnit) {
        // Confirm that the cell-indices are in the same shape-group.
        int comparatorIndex = grid.shapeAt(cellIndices.get(0));
        for (int i = 1; i < cellIndices.size(); i++) {
            int shape = grid.shapeAt(cellIndices.get(i));
            if (shape == comparatorIndex) continue;
            return null;
        }
        // All of the cell-indices reference cells in the same shape group.  See if those cells
        // can be eliminated in the associated shape.
        Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.SHAPE, cellIndices, value);
        if (removedIndices.size() > 0) {
            // The cell-indices all refer to cells in the same shape group.
            return new Deduction(cellIndices, removedIndices, value, Unit.SHAPE, sourceUnit);
        }
        return null;
    }

    /**
     * Checks for a color intersection with matching rows, columns, or shape-groups.
     * @param cellIndices contains the intersecting cell-indices in any order.
     * @param value is the candidate value common to every cell-index.
     * @return a deduction if the cell-indices are all in the same color and candidates can be
     * eliminated, null otherwise.
     */
    private Deduction checkColorGroup(List<Integer> cellIndices, int value, Unit sourceUnit) {
        // colorAt packs up to two colors into decimal digits: the ones digit is one color and the
        // tens digit the other, with 0 meaning none. For example, 37 means colors 7 and 3.
        boolean validGrouping = false;
        int comparatorIndex = 0;
        for (int i : cellIndices) {
            // Look for a cell that belongs to two colors.
            comparatorIndex = grid.colorAt(i);
            // Only the first cell with both digits set is used to choose the two candidate colors.
            // The remaining cells are then tested against those two.
            if (comparatorIndex % 10 != 0 && (comparatorIndex / 10) % 10 != 0) {
                validGrouping = true;
                break;
            }
        }
        if (validGrouping) {
            int firstColor = comparatorIndex % 10;
            int secondColor = (comparatorIndex / 10) % 10;
            // Either every cell shares the first color, or every cell shares the second color.
            boolean sharesFirstColor = true;
            for (int i : cellIndices) {
                int color = grid.colorAt(i);
                int a = color % 10;
                int b = (color / 10) % 10;
                if (firstColor == a || firstColor == b) continue;
                sharesFirstColor = false;
                break;
            }
            // The second color is tried only if some cell lacks the first color. If that also
            // fails, the group spans no single color.
            if (!sharesFirstColor) {
                for (int i : cellIndices) {
                    int color = grid.colorAt(i);
                    int a = color % 10;
                    int b = (color / 10) % 10;
                    if (secondColor == a || secondColor == b) continue;
                    return null;
                }
            }
        } else {
            // If no cell has two colors, then all group entries must reference
            // cell-indices containing the same color.
            comparatorIndex = grid.colorAt(cellIndices.get(0));
            // Color 0 means the cell has no color, so no color unit exists to eliminate in.
            if (comparatorIndex == 0) return null;
            for (int i = 1; i < cellIndices.size(); i++) {
                int cellIndex = cellIndices.get(i);
                int color = grid.colorAt(cellIndex);
                if (comparatorIndex == color) continue;
                return null;
            }
        }
        // All of the cell-indices reference cells of the same color-group.  See if those cells
        // can be eliminated in the associated color group.
        Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.COLOR, cellIndices, value);
        if (removedIndices.size() > 0) {
            // The cell-indices all refer to cells in the same color group.
            return new Deduction(cellIndices, removedIndices, value, Unit.COLOR, sourceUnit);
        }
        return null;
    }

    /**
     * Recursively appends every combination of lim + 1 elements of `list` to listOfLists, in
     * increasing index order. depth counts the elements chosen so far. Each level copies
     * `current`, so finished combinations never share storage.
     */
    private void collectValueCombinations(
            List<List<Integer>> listOfLists, List<Integer> current, List<Integer> list,
            int depth, int lim, int start) {
        List<Integer>new_current = new ArrayList<>(current);
        // The upper bound grows with start, so it can pass list.size() in deeper levels. The inner
        // size check is what keeps get() in range.
        for (int i = start; i < list.size() - lim + start; i++) {
            if (i < list.size()) {
                List<Integer>new_new_current = new ArrayList<>(new_current);
                new_new_current.add(list.get(i));
                if (depth < lim) {
                    collectValueCombinations(listOfLists, new_new_current, list, depth + 1, lim, i + 1);
                } else if (depth >= lim) {
                    listOfLists.add(new_new_current);
                }
            }
        }
    }

    /**
     * Same combination walk as collectValueCombinations, but over index groups, such as the rows
     * or columns used for fish.
     */
    private void collectIndexCombinations(
            List<List<IndexGroup>>listOfLists, List<IndexGroup>current, List<IndexGroup> list,
            int depth, int lim, int start) {
        List<IndexGroup> newCurrent = new ArrayList<>(current);
        for (int i = start; i < list.size() - lim + start; i++) {
            if (i < list.size()) {
                List<IndexGroup> newNewCurrent = new ArrayList<>(newCurrent);
                newNewCurrent.add(list.get(i));
                if (depth < lim) {
                    collectIndexCombinations(listOfLists, newNewCurrent, list, depth + 1, lim, i + 1);
                } else if (depth >= lim) {
                    listOfLists.add(newNewCurrent);
                }
            }
        }
    }

    /**
     * Helper method for identifying row-based fish hint-grids.
     * @param groups contains the column-oriented index groups that pose as potential
     *               intersections of the fish candidate value.
     * @param value is the fish candidate value to be checked for a match.
     * @return a deduction when a fish hint grid is found, null otherwise.
     */
    private Deduction findRowFishCandidates(int size, List<IndexGroup> groups, int value) {
        List<List<IndexGroup>> listOfListsOfIndexGroups = new ArrayList<>();
        collectIndexCombinations(listOfListsOfIndexGroups,
                new ArrayList<IndexGroup>(), groups, 0, size - 1, 0);
        List<Integer> matchingCells = new ArrayList<>();
        Set<Integer> uniqueGroups = new HashSet<>();
        // Find a case where the number of rows matches the size of the fish being tested for.
        for (int i = 0; i < listOfListsOfIndexGroups.size(); i++) {
            uniqueGroups.clear();
            matchingCells.clear();
            for (int j = 0; j < listOfListsOfIndexGroups.get(i).size(); j++) {
                for (int k = 0; k < listOfListsOfIndexGroups.get(i).get(j).members.size(); k++) {
                    int cell = listOfListsOfIndexGroups.get(i).get(j).members.get(k);
                    matchingCells.add(cell);
                    // Despite the name, this set collects row numbers (cell / side) taken from
                    // column groups.
                    uniqueGroups.add(cell / grid.getSide());
                }
            }
            if (uniqueGroups.size() == size) {
                Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.ROW, matchingCells, value);
                if (removedIndices.size() > 0) {
                    // A fish hint exists and can be used for this case.
                    return new Deduction(matchingCells, removedIndices, value, Unit.ROW);
                }
            }
        }
        return null;
    }

    /**
     * Helper method for identifying column-based fish hint-grids.
     * @param groups contains the row-oriented index groups that pose as potential
     *               intersections of the fish candidate value.
     * @param value is the fish candidate value to be checked for a match.
     * @return a deduction when a fish hint grid is found, null otherwise.
     */
    private Deduction findColumnFishCandidates(int size, List<IndexGroup> groups, int value) {
        List<List<IndexGroup>> listOfListsOfIndexGroups = new ArrayList<>();
        collectIndexCombinations(listOfListsOfIndexGroups,
                new ArrayList<IndexGroup>(), groups, 0, size - 1, 0);
        List<Integer> matchingCells = new ArrayList<>();
        Set<Integer> uniqueColumns = new HashSet<>();
        // Find a case where the number of columns matches the size of the fish being tested for.
        for (int i = 0; i < listOfListsOfIndexGroups.size(); i++) {
            uniqueColumns.clear();
            matchingCells.clear();
            for (int j = 0; j < listOfListsOfIndexGroups.get(i).size(); j++) {
                for (int k = 0; k < listOfListsOfIndexGroups.get(i).get(j).members.size(); k++) {
                    int cell = listOfListsOfIndexGroups.get(i).get(j).members.get(k);
                    matchingCells.add(cell);
                    // Collects column numbers (cell % side) taken from row groups.
                    uniqueColumns.add(cell % grid.getSide());
                }
            }
            if (uniqueColumns.size() == size) {
                Set<Integer> removedIndices = grid.eliminateInUnit(PeerType.COLUMN, matchingCells, value);
                if (removedIndices.size() > 0) {
                    // A fish hint exists and can be used for this case.
                    return new Deduction(matchingCells, removedIndices, value, Unit.COLUMN);
                }
            }
        }
        return null;
    }

    /**
     * Finds a naked subset of the given size within one color group.
     * @param cellIndices is a list of cell-indices.
     * @param size is the common candidate count for each matching group.
     * @return a deduction if any candidates are removed, null otherwise.
     */
    private Deduction checkColorSubset(List<Integer> cellIndices, int size) {
        // candidateList is the union of the candidates of the matching cells. With exactly `size`
        // cells, that union is what gets removed from the rest of the color.
        Set<Integer> candidateList = new HashSet<>();
        for (int color = 1; color <= grid.getSide(); color++) {
            // retainInColor picks the given cells that belong to this color, so colors are tried
            // from 1 to getSide() in turn.
            List<Integer> matchingCells = grid.retainInColor(cellIndices, color);
            if (matchingCells.size() == size) {
                candidateList.clear();
                for (int cell : matchingCells) {
                    candidateList.addAll(grid.candidatesOf(cell));
                }
                Set<Integer> removedIndices =
                        grid.eliminate(PeerType.COLOR, matchingCells, candidateList);
                if (removedIndices.size() > 0) {
                    // A grouping was found.  All other cell-indices that appear in any of
                    // the candidate cells are eliminated.
                    return new Deduction(matchingCells, removedIndices, candidateList, Unit.COLOR);
                }
            }
        }
        return null;
    }

    /**
     * Finds a naked subset of the given size within one column.
     * @param cellIndices is a list of cell-indices.
     * @param size is the common candidate count for each matching group.
     * @return a deduction if any candidates are removed, null otherwise.
     */
    private Deduction checkColumnSubset(List<Integer> cellIndices, int size) {
        List<Integer> matchingGroup = new ArrayList<>();
        Set<Integer> candidateList = new HashSet<>();
        // Each cell in turn anchors a group with the later cells in the same column. A column
        // whose cells are split elsewhere is caught when its first cell anchors.
        for (int i = 0; i < cellIndices.size(); i++) {
            matchingGroup.clear();
            candidateList.clear();
            // Hold the first cell index in the sequence.
            int cellA = cellIndices.get(i);
            matchingGroup.add(cellA);
            candidateList.addAll(grid.candidatesOf(cellA));
            // Find the associated column.
            int column = cellA % grid.getSide();
            // Search through the remaining cell representations.
            for (int j = i + 1; j < cellIndices.size(); j++) {
                // Add any matching columns to the mix.
                int cellB = cellIndices.get(j);
                if (cellB % grid.getSide() == column) {
                    // The second cell-index reference is in the same column.
                    matchingGroup.add(cellB);
                    candidateList.addAll(grid.candidatesOf(cellB));
                }
            }
            // The group must have exactly `size` cells. A column with more matching cells is not
            // treated as a subset here.
            if (matchingGroup.size() != size) continue;
            Set<Integer> removedIndices =
                    grid.eliminate(PeerType.COLUMN, matchingGroup, candidateList);
            if (removedIndices.size() > 0) {
                // A grouping was found.  All other cell-indices that appear in any of
                // the candidate cells are eliminated.
                return new Deduction(matchingGroup, removedIndices, candidateList, Unit.COLUMN);
            }
        }
        return null;
    }

    /**
     * Finds a naked subset of the given size within one row.
     * @param cellIndices is a list of cell-indices.
     * @param size is the common candidate count for each matching group.
     * @return a deduction if any candidates are removed, null otherwise.
     */
    private Deduction checkRowSubset(List<Integer> cellIndices, int size) {
        List<Integer> matchingGroup = new ArrayList<>();
        Set<Integer> candidateList = new HashSet<>();
        for (int i = 0; i < cellIndices.size(); i++) {
            matchingGroup.clear();
            candidateList.clear();
            int cellA = cellIndices.get(i);
            matchingGroup.add(cellA);
            candidateList.addAll(grid.candidatesOf(cellA));
            int row = cellA / grid.getSide();
            // Search through the remaining cell representations.
            for (int j = i + 1; j < cellIndices.size(); j++) {
                // Add any matching rows to the mix.
                int cellB = cellIndices.get(j);
                if (cellB / grid.getSide() == row) {
                    // The second cell-index references a cell in the same row.
                    matchingGroup.add(cellB);
                    candidateList.addAll(grid.candidatesOf(cellB));
                }
            }
            if (matchingGroup.size() != size) continue;
            Set<Integer> removedIndices =
                    grid.eliminate(PeerType.ROW, matchingGroup, candidateList);
            if (removedIndices.size() > 0) {
                // A grouping was found.  All other cell-indices that appear in any of
                // the candidate cells are eliminated.
                return new Deduction(matchingGroup, removedIndices, candidateList, Unit.ROW);
            }
        }
        return null;
    }

    /**
     * Finds a naked subset of the given size within one shape.
     * @param cellIndices is a list of cell-indices.
     * @param size is the common candidate count for each matching group.
     * @return a deduction if any candidates are removed, null otherwise.
     */
    private Deduction checkShapeSubset(List<Integer> cellIndices, int size) {
        List<Integer> matchingGroup = new ArrayList<>();
        Set<Integer> candidateList = new HashSet<>();
        for (int i = 0; i < cellIndices.size(); i++) {
            matchingGroup.clear();
            candidateList.clear();
            // Hold the first cell index in the sequence.
            int cellA = cellIndices.get(i);
            matchingGroup.add(cellA);
            candidateList.addAll(grid.candidatesOf(cellA));
            // Find the associated shape.
            int shape = grid.shapeAt(cellA);
            // Search through the remaining cell representations.
            for (int j = i + 1; j < cellIndices.size(); j++) {
                // Add any matching shapes to the mix.
                int cellB = cellIndices.get(j);
                if (grid.shapeAt(cellB) == shape) {
                    // The cell-index references a cell in the same shape.
                    matchingGroup.add(cellB);
                    candidateList.addAll(grid.candidatesOf(cellB));
                }
            }
            if (matchingGroup.size() != size) continue;
            Set<Integer> removedIndices =
                    grid.eliminate(PeerType.SHAPE, matchingGroup, candidateList);
            if (removedIndices.size() > 0) {
                // A grouping was found.  All other cell-indices that appear in any of
                // the candidate cells are eliminated.
                return new Deduction(matchingGroup, removedIndices, candidateList, Unit.SHAPE);
            }
        }
        return null;
    }

    /**
     * Paints a single-cell hint. Every cell is highlighted first, then the unit that proves the
     * hint is cleared, so the highlight marks the context around it. The target cell becomes
     * pending and marked, and its value selected.
     */
    private void applySingleHint(Context context, Technique technique, UnitRef unit) {
        final int index = unit.getIndex();
        final int value = unit.getValue();
        Unit hintUnit = unit.getUnit();
        int row = index / grid.getSide();
        int column = index % grid.getSide();
        int shape = grid.shapeAt(index);
        int color = grid.colorAt(index);
        // Splits the packed color into its two digits. colorB is 0 when the cell has only one
        // color.
        int colorA = color % 10;
        int colorB = (color / 10) % 10;
        for (int i = 0; i < grid.getSize(); i++) {
            board.highlightedCells.add(i);
        }
        // Zero out selected unit, leaving context cells marked.
        switch (technique) {
            case NAKED_SINGLE:
                board.highlightedCells.remove(index);
                break;
            case CRBE:
                // Also zero out every cell that already holds the value.
                for (int i = 0; i < grid.getSize(); i++) {
                    if (grid.valueAt(i) == value) {
                        board.highlightedCells.remove(i);
                    }
                }
                // No break here. CRBE deliberately falls through to the unit handling shared with
                // FILL_LAST_ONE and HIDDEN_SINGLE.
                board.setMode(GameConstants.MarkerLevel.MARKER_LEVEL1);
                // Falls through to the unit handling below.
            case FILL_LAST_ONE:
            case HIDDEN_SINGLE:
                switch (hintUnit) {
                    case ROW:
                        for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                            board.highlightedCells.remove(i);
                        }
                        break;
                    case COLUMN:
                        for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                            board.highlightedCells.remove(cell);
                        }
                        break;
                    case SHAPE:
                        board.highlightedCells.removeAll(grid.shapeGroup(shape));
                        break;
                    case COLOR:
                        List<Integer> colorGroupA = grid.colorGroup(colorA);
                        List<Integer> colorGroupB = grid.colorGroup(colorB);
                        // A cell may sit in two colors, so each technique first works out which of
                        // the two holds the hint, then clears that color group.
                        if (technique == Technique.CRBE) {
                            if (grid.uniqueInColor(colorA, value) == index) {
                                board.highlightedCells.removeAll(colorGroupA);
                            } else {
                                board.highlightedCells.removeAll(colorGroupB);
                            }
                        } else if (technique == Technique.FILL_LAST_ONE) {
                            Pair<Integer, Integer> pair = grid.findSoleInColor(colorA);
                            if (pair != null && pair.getFirst() == index) {
                                board.highlightedCells.removeAll(colorGroupA);
                            } else {
                                board.highlightedCells.removeAll(colorGroupB);
                            }
                        } else if (technique == Technique.HIDDEN_SINGLE) {
                            // If another cell in the first color group still has the value as a
                            // candidate, the hidden single belongs to the second color group.
                            boolean isColorA = true;
                            for (int cell : colorGroupA) {
                                // Ignore the cell associated with the selected value.
                                if (cell == index) continue;
                                if (grid.candidatesOf(cell).contains(value)) {
                                    isColorA = false;
                                    break;
                                }
                            }
                            if (isColorA) {
                                board.highlightedCells.removeAll(colorGroupA);
                            } else {
                                board.highlightedCells.removeAll(colorGroupB);
                            }
                        }
                        break;
                }
        }
        board.setTitle(Technique.describeWithNumber(technique, context, value));
        board.pendingCells.add(index);
        board.markedCells.add(index);
        board.selectedValue = value;
    }

    // For X-Wing sets and other techniques that have similarly styled updates.
    private void applySubsetHint(Context context, Technique technique, Deduction deduction) {
        final List<Integer> settingCells = deduction.getCells();
        final Set<Integer> compareValues = deduction.getValues();
        final Unit unit1 = deduction.getUnit();
        final Unit unit2 = deduction.getSecondUnit();
        Set<Integer> rows = new HashSet<>();
        Set<Integer> columns = new HashSet<>();
        Set<Integer> shapes = new HashSet<>();
        Set<Integer> colors = new HashSet<>();
        Set<Integer> intersection = new HashSet<>();
        for (int i = 0; i < settingCells.size(); i++) {
            int cellIndex = settingCells.get(i);
            // Calculate a set of identifiers by affinity. For hidden subsets, there can be
            // entire rows, columns, or shapes that are reduced to just the identified cells.
            rows.add(cellIndex / grid.getSide());
            columns.add(cellIndex % grid.getSide());
            shapes.add(grid.shapeAt(cellIndex));
            // Calculate a set of identifiers by affinity.
            int color = grid.colorAt(cellIndex);
            int colorA = color % 10;
            int colorB = (color / 10) % 10;
            // The first cell seeds the color set and later cells narrow it by intersection. For
            // example, colors {3, 7} then {7, 0} leave {7}.
            if (i == 0) {
                colors.add(colorA);
                colors.add(colorB);
            } else {
                // Intersect the color groups for each additional group candidate.
                intersection.clear();
                intersection.add(colorA);
                intersection.add(colorB);
                colors.retainAll(intersection);
            }
        }
        // Drops 0, which only means "no color", so it is never drawn as a group.
        colors.remove(0);
        for (int i = 0; i < grid.getSize(); i++) {
            board.highlightedCells.add(i);
        }
        // Zero out locked edges, leaving context cells marked.
        if (technique == Technique.X_WING || technique == Technique.SWORD_FISH
                || technique == Technique.JERRY_FISH) {
            // For fish, every row and column of the pattern is cleared from the highlight. Then
            // the base lines are locked, except where they cross the cover lines.
            for (int row : rows) {
                for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                    board.highlightedCells.remove(i);
                }
            }
            for (int column : columns) {
                for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                    board.highlightedCells.remove(cell);
                }
            }
            switch (unit1) {
                case ROW:
                    for (int row : rows) {
                        for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                            board.lockedCells.add(i);
                        }
                    }
                    for (int column : columns) {
                        for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                            board.lockedCells.remove(cell);
                        }
                    }
                    break;
                case COLUMN:
                    for (int column : columns) {
                        for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                            board.lockedCells.add(cell);
                        }
                    }
                    for (int row : rows) {
                        for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                            board.lockedCells.remove(i);
                        }
                    }
                    break;
            }
        } else {
            // Non-Fish deductions:
            switch (unit1) {
                case ROW:
                    for (int row : rows) {
                        for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                            board.highlightedCells.remove(i);
                            // Hidden subsets clear the unit from the highlight but do not lock it.
                            // Their own cells are locked further down instead.
                            if (technique == Technique.HIDDEN_PAIR
                                    || technique == Technique.HIDDEN_TRIPLE
                                    || technique == Technique.HIDDEN_QUAD) continue;
                            board.lockedCells.add(i);
                        }
                    }
                    break;
                case COLUMN:
                    for (int column : columns) {
                        for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                            board.highlightedCells.remove(cell);
                            if (technique == Technique.HIDDEN_PAIR
                                    || technique == Technique.HIDDEN_TRIPLE
                                    || technique == Technique.HIDDEN_QUAD) continue;
                            board.lockedCells.add(cell);
                        }
                    }
                    break;
                case SHAPE:
                    for (int shape : shapes) {
                        List<Integer> group = grid.shapeGroup(shape);
                        board.highlightedCells.removeAll(group);
                        if (technique == Technique.HIDDEN_PAIR
                                || technique == Technique.HIDDEN_TRIPLE
                                || technique == Technique.HIDDEN_QUAD) continue;
                        board.lockedCells.addAll(group);
                    }
                    break;
                case COLOR:
                    for (int color : colors) {
                        List<Integer> group = grid.colorGroup(color);
                        board.highlightedCells.removeAll(group);
                        if (technique == Technique.HIDDEN_PAIR
                                || technique == Technique.HIDDEN_TRIPLE
                                || technique == Technique.HIDDEN_QUAD) continue;
                        board.lockedCells.addAll(group);
                    }
                    break;
            }
            // Clear the second unit, if any, from both the highlighted and the locked cells.
            if (unit2 != null) {
                switch (unit2) {
                    case ROW:
                        for (int row : rows) {
                            for (int i = grid.getSide() * row; i < (row + 1) * grid.getSide(); i++) {
                                board.highlightedCells.remove(i);
                                board.lockedCells.remove(i);
                            }
                        }
                        break;
                    case COLUMN:
                        for (int column : columns) {
                            for (int cell = column; cell < grid.getSize(); cell += grid.getSide()) {
                                board.highlightedCells.remove(cell);
                                board.lockedCells.remove(cell);
                            }
                        }
                        break;
                    case SHAPE:
                        for (int shape : shapes) {
                            List<Integer> group = grid.shapeGroup(shape);
                            board.highlightedCells.removeAll(group);
                            board.lockedCells.removeAll(group);
                        }
                        break;
                    case COLOR:
                        for (int color : colors) {
                            List<Integer> group = grid.colorGroup(color);
                            board.highlightedCells.removeAll(group);
                            board.lockedCells.removeAll(group);
                        }
                        break;
                }
            }
        }
        board.setTitle(Technique.describeWithCells(technique, context, compareValues));
        board.pendingCells.addAll(deduction.getTargets());
        // The deduction's own cells are taken out of the locked set before being re-added as
        // locked (hidden) or marked (others), so each ends in one set only.
        board.lockedCells.removeAll(settingCells);
        // In all but the hidden-group cases, settingCells are marked as context.
        if (technique == Technique.HIDDEN_PAIR
                || technique == Technique.HIDDEN_TRIPLE
                || technique == Technique.HIDDEN_QUAD) {
            // Hidden-group cells are locked instead.
            board.lockedCells.addAll(settingCells);
        } else {
            board.markedCells.addAll(settingCells);
        }
        if (technique == Technique.NAKED_PAIR || technique == Technique.NAKED_TRIPLE
                || technique == Technique.NAKED_QUAD || technique == Technique.CCM
                || technique == Technique.X_WING || technique == Technique.SWORD_FISH
                || technique == Technique.JERRY_FISH) {
            // Leaves selectedValue as the last value visited in the set's iteration.
            for (int value : compareValues) {
                board.selectedValue = value;
            }
        } else if (technique == Technique.HIDDEN_PAIR
                || technique == Technique.HIDDEN_TRIPLE
                || technique == Technique.HIDDEN_QUAD) {
            // Hidden subsets involve several values, so no single value is selected.
            board.selectedValue = 0;
        }
    }

    /**
     * For an XY-wing, getDepth carries the eliminated value and getForced the cells seen by both
     * wing cells. The three pattern cells are marked and their shared peers locked; the highlight
     * is cleared over those peers and the removal cells.
     */
    private void applyXyWingHint(Context context, Technique technique, Snapshot state) {
        final int value = state.getDepth();
        board.setTitle(Technique.describeWithNumber(technique, context, value));
        final List<Integer> referenceCells = state.getCells();
        final Set<Integer> peerSet = state.getCandidates();
        board.markedCells.addAll(referenceCells);
        board.pendingCells.addAll(state.getForced());
        board.lockedCells.addAll(peerSet);
        board.lockedCells.removeAll(referenceCells);
        for (int i = 0; i < grid.getSize(); i++) board.highlightedCells.add(i);
        board.highlightedCells.removeAll(state.getRemoved());
        board.highlightedCells.removeAll(peerSet);
        board.selectedValue = value;
    }

    /**
     * Tries techniques from simplest to hardest and applies the first one found. Pairs and locked
     * groups come before triples, and XY-wing before jellyfish. Reordering changes which hint a
     * user sees. This method never returns null; UNEXPECTED is returned when nothing is found.
     */
    public Technique nextHint(Context context, SudokuGrid grid) {
        this.grid = grid;
        UnitRef unit = findNakedSingleHint();
        if (unit != null) {
            Technique technique = Technique.NAKED_SINGLE;
            applySingleHint(context, technique, unit);
            return technique;
        }
        unit = findHiddenSingleHint();
        if (unit != null) {
            Technique technique = Technique.HIDDEN_SINGLE;
            applySingleHint(context, technique, unit);
            return technique;
        }
        Deduction deduction = findNakedSubset(2);
        if (deduction != null) {
            Technique technique = Technique.NAKED_PAIR;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findHiddenSubset(2);
        if (deduction != null) {
            Technique technique = Technique.HIDDEN_PAIR;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findLockedGroupOfSize(2);
        if (deduction != null) {
            Technique technique = Technique.CCM;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findLockedGroupOfSize(3);
        if (deduction != null) {
            Technique technique = Technique.CCM;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findNakedSubset(3);
        if (deduction != null) {
            Technique technique = Technique.NAKED_TRIPLE;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findHiddenSubset(3);
        if (deduction != null) {
            Technique technique = Technique.HIDDEN_TRIPLE;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findNakedSubset(4);
        if (deduction != null) {
            Technique technique = Technique.NAKED_QUAD;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findHiddenSubset(4);
        if (deduction != null) {
            Technique technique = Technique.HIDDEN_QUAD;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findFishOfSize(2);
        if (deduction != null) {
            Technique technique = Technique.X_WING;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        deduction = findFishOfSize(3);
        if (deduction != null) {
            Technique technique = Technique.SWORD_FISH;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        Snapshot xyWingState = findXyWing();
        if (xyWingState != null) {
            Technique technique = Technique.XY_WING;
            applyXyWingHint(context, technique, xyWingState);
            return technique;
        }
        deduction = findFishOfSize(4);
        if (deduction != null) {
            Technique technique = Technique.JERRY_FISH;
            applySubsetHint(context, technique, deduction);
            return technique;
        }
        // No technique matched, so the fallback title is shown with the number 9999 as its
        // argument.
        board.setTitle(Technique.describeWithNumber(Technique.UNEXPECTED, context, 9999));
        return Technique.UNEXPECTED;
    }

    /**
     * Offers only the two basic techniques. Returns null, without touching the board, when neither
     * applies.
     */
    public Technique nextBasicHint(Context context, SudokuGrid grid) {
        this.grid = grid;
        UnitRef position = findFillLastOneHint();
        if (position != null) {
            Technique technique = Technique.FILL_LAST_ONE;
            applySingleHint(context, technique, position);
            return technique;
        }
        position = findCrbeHint();
        if (position != null) {
            Technique technique = Technique.CRBE;
            applySingleHint(context, technique, position);
            return technique;
        }
        return null;
    }

    /**
     * Requires A to share a unit with B and with C. Returns three sets in fixed positions: A's
     * shared peers, the cells seen by both B and C, and the cells whose candidate is removed.
     * Returns null if any of these conditions fails.
     */
    private List<Set<Integer>> buildXyWingSets(BivalueCell bivalueA, BivalueCell bivalueB, BivalueCell bivalueC, int value) {
        Set<Integer> peerSet = computeSharedPeers(bivalueA, bivalueB);
        if (peerSet.size() == 0) return null;
        Set<Integer> matchingSet = computeSharedPeers(bivalueA, bivalueC);
        if (matchingSet.size() == 0) return null;
        Set<Integer> uniqueSet = new HashSet<>(peerSet);
        uniqueSet.addAll(matchingSet);
        Set<Integer> testSet = computeXyWingEliminations(bivalueB, bivalueC);
        Set<Integer> removedIndices = grid.eliminateDigit(testSet, value);
        if (removedIndices.size() > 0) {
            List<Set<Integer>> returnSets = new ArrayList<>();
            returnSets.add(uniqueSet);
            returnSets.add(testSet);
            returnSets.add(removedIndices);
            return returnSets;
        }
        return null;
    }

    /**
     * Returns every cell that sees both cells through a row, column, shape or either color,
     * excluding the two cells themselves.
     */
    private Set<Integer> computeXyWingEliminations(BivalueCell bivalueA, BivalueCell bivalueB) {
        Integer cellA = bivalueA.cell;
        int rowA = bivalueA.row;
        int columnA = bivalueA.column;
        int shapeA = bivalueA.shape;
        int color1A = bivalueA.firstColor;
        int color2A = bivalueA.secondColor;
        Integer cellB = bivalueB.cell;
        int rowB = bivalueB.row;
        int columnB = bivalueB.column;
        int shapeB = bivalueB.shape;
        int color1B = bivalueB.firstColor;
        int color2B = bivalueB.secondColor;
        // Collect the peers of each cell; the cells seen by both are returned.
        Set<Integer> setA = new HashSet<>();
        Set<Integer> setB = new HashSet<>();
        for (int i = rowA * grid.getSide(); i < (rowA + 1) * grid.getSide(); i++) {
            setA.add(i);
        }
        for (int i = rowB * grid.getSide(); i < (rowB + 1) * grid.getSide(); i++) {
            setB.add(i);
        }
        for (int cell = columnA; cell < grid.getSize(); cell += grid.getSide()) {
            setA.add(cell);
        }
        for (int cell = columnB; cell < grid.getSize(); cell += grid.getSide()) {
            setB.add(cell);
        }
        for (int cell : grid.shapeGroup(shapeA)) {
            setA.add(cell);
        }
        for (int cell : grid.shapeGroup(shapeB)) {
            setB.add(cell);
        }
        for (int cell : grid.colorGroup(color1A)) {
            setA.add(cell);
        }
        for (int cell : grid.colorGroup(color1B)) {
            setB.add(cell);
        }
        for (int cell : grid.colorGroup(color2A)) {
            setA.add(cell);
        }
        for (int cell : grid.colorGroup(color2B)) {
            setB.add(cell);
        }
        Set<Integer> eliminateIndices = new HashSet<>();
        for (int cell : setA) {
            if (setB.contains(cell)) eliminateIndices.add(cell);
        }
        // Do not act upon the actual cells used for eliminating peer candidates.
        eliminateIndices.remove(cellA);
        eliminateIndices.remove(cellB);
        return eliminateIndices;
    }

    /**
     * Returns the cells of every unit that A and B have in common; this set is empty when they
     * share none. Colors are compared as bit masks so either of a cell's two colors can match.
     */
    private Set<Integer> computeSharedPeers(BivalueCell bivalueA, BivalueCell bivalueB) {
        Set<Integer> sharedPeers = new HashSet<>();
        int cellA = bivalueA.cell;
        int rowA = bivalueA.row;
        int columnA = bivalueA.column;
        int shapeA = bivalueA.shape;
        int color1A = bivalueA.firstColor;
        int color2A = bivalueA.secondColor;
        int colorMaskA = (1 << color2A) | (1 << color1A);
        int cellB = bivalueB.cell;
        int rowB = bivalueB.row;
        int columnB = bivalueB.column;
        int shapeB = bivalueB.shape;
        int color1B = bivalueB.firstColor;
        int color2B = bivalueB.secondColor;
        int colorMaskB = (1 << color2B) | (1 << color1B);
        if (cellA == cellB) return sharedPeers;
        // Collect the units that cellA and cellB have in common.
        if (rowA == rowB) {
            for (int i = rowA * grid.getSide(); i < (rowA + 1) * grid.getSide(); i++) {
                sharedPeers.add(i);
            }
        }
        if (columnA == columnB) {
            for (int cell = columnA; cell < grid.getSize(); cell += grid.getSide()) {
                sharedPeers.add(cell);
            }
        }
        if (shapeA == shapeB) {
            sharedPeers.addAll(grid.shapeGroup(shapeA));
        }
        // Clearing bit 0 drops the "no color" entry. Without it, two uncolored cells would look as
        // if they share a color.
        int commonColors = colorMaskA & colorMaskB & ~1;
        for (int c = 1; c <= grid.getSide(); c++) {
            if ((commonColors & (1 << c)) != 0) sharedPeers.addAll(grid.colorGroup(c));
        }
        return sharedPeers;
    }

    /**
     * Helper method for confirming and reporting hidden subsets in rows, columns, shapes, or
     * colors.
     * @param size is the fixed size of the group.
     * @param indexGroups contains row, column, shape, or color cell-index sets sorted by candidate
     *                    value.
     * @param sourceUnit specifies whether the reference is by row, column, shape, or color.
     * @return a deduction if a subset is identified, null otherwise.
     */
    private Deduction findHiddenSubsetInUnit(int size, List<IndexGroup> indexGroups, Unit sourceUnit) {
        List<Integer> fixedSizeGroup = new ArrayList<>(grid.getSide());
        for (int i = 1; i <= grid.getSide(); i++) {
            fixedSizeGroup.add(i);
        }
        List<List<Integer>> listOfIntegerLists = new ArrayList<>();
        collectValueCombinations(listOfIntegerLists, new ArrayList<Integer>(), fixedSizeGroup,
                0, size - 1, 0);
        Set<Integer> testSet = new HashSet<>();
        for (List<Integer> integerList : listOfIntegerLists) {
            testSet.clear();
            // Make a copy because the original sub-collection is still needed below.
            List<Integer> removals = new ArrayList<>(integerList);
            for (IndexGroup indexGroup : indexGroups) {
                // Make sure that only values that are a subset of removals are represented in the
                // selected list of index groups.
                if (removals.remove((Integer) indexGroup.index)) {
                    // If this value was removed, add every element in the group to the desired
                    // hidden subset of cells.
                    testSet.addAll(indexGroup.members);
                }
            }
            // Non-empty removals means some value of the combination cannot go anywhere in this
            // unit. A cell count other than `size` means the values are not confined to `size`
            // cells.
            if (removals.size() != 0 || testSet.size() != size) continue;
            // A hidden subset is found.  Get all of the candidate values that may be assigned
            // to the end points in the subset and eliminate them from the hidden set.
            Set<Integer> removedIndices = grid.eliminateFromCells(testSet, integerList);
            if (removedIndices.size() > 0) {
                // A hidden subset was found.
                List<Integer> cells = new ArrayList<>(testSet);
                return new Deduction(cells, removedIndices, new HashSet<>(integerList), sourceUnit);
            }
        }
        return null;
    }
}
