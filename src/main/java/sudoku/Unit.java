/*
 * Names the four kinds of cell group a deduction can refer to.
 */
package sudoku;

public enum Unit {
        COLUMN, ROW, SHAPE, COLOR
    };
