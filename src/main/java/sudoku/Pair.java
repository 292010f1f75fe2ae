/*
 * Holds two values fixed at construction; the grid's sole-finder methods return the cell index
 * first and the value second.
 */
package sudoku;

class Pair<A, B> {

    private A first;
    private B second;

    Pair(final A first, final B second) {
        super();
        this.first = first;
        this.second = second;
    }

    A getFirst() {
        return this.first;
    }

    B getSecond() {
        return this.second;
    }

}
