package sudoku;

/**
 * Untyped two-value holder. findSole methods put the cell index first and the value second.
 */
class Pair {

    private Object first;
    private Object second;

    Pair(final Object first, final Object second) {
        super();
        this.first = first;
        this.second = second;
    }

    Object getFirst() {
        return this.first;
    }

    Object getSecond() {
        return this.second;
    }

}
