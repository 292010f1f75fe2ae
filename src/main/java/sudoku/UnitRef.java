/*
 * Holds an index, a value and a unit kind, all final and set once, then read back through getters.
 */
package sudoku;

class UnitRef {
    private final int index;
    private final int value;
    private final Unit unit;

    UnitRef(int i, int v, Unit key) {
        this.index = i;
        this.value = v;
        this.unit = key;
    }

    Unit getUnit() {
        return this.unit;
    }

    int getIndex() {
        return this.index;
    }

    int getValue() {
        return this.value;
    }

}
