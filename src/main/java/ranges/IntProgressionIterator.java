package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * The step is the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    /**
     * Immutable state: step and finalElement are fixed, and only hasNext and next change as
     * elements are taken.
     */
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        // A positive step needs first <= last and a negative one first >= last; otherwise the
        // iterator is empty from the start.
        hasNext = step > 0 ? first <= last : first >= last;
        next = hasNext ? first : finalElement;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = next;
        // Stops on an exact match with finalElement, so last must be reachable from first in whole
        // steps. The step past last is never added, so next cannot overflow.
        if (value == finalElement) {
            if (!hasNext) throw new NoSuchElementException();
            hasNext = false;
        }
        else {
            next += step;
        }
        return value;
    }
}
