package sudoku;

/**
 * An empty cell with exactly two candidates, with the units it belongs to, as the XY-wing search
 * compares them.
 */
final class BivalueCell {
    final int cell;
    final int firstValue;
    final int secondValue;
    final int row;
    final int column;
    final int shape;
    final int firstColor;
    final int secondColor;

    BivalueCell(SudokuGrid grid, int cell, int firstValue, int secondValue) {
        this.cell = cell;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        // The index is row-major: on a side of 9, cell 40 is row 4, column 4.
        this.row = cell / grid.getSide();
        this.column = cell % grid.getSide();
        this.shape = grid.shapeAt(cell);
        // colorAt packs two colors as decimal digits, so 37 gives firstColor 7 and secondColor 3.
        this.firstColor = grid.colorAt(cell) % 10;
        this.secondColor = grid.colorAt(cell) / 10 % 10;
    }
}
