package ranges;

import kotlin.collections.LongIterator;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Long`.
 * The step is the number by which the value is incremented on each step.
 */
public final class LongProgressionIterator extends LongIterator {
    /**
     * Immutable state: step and finalElement are fixed, and only hasNext and next change as
     * elements are taken.
     */
    private final long step;
    private final long finalElement;
    private boolean hasNext;
    private long next;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.finalElement = last;
        // A positive step needs first <= last and a negative one first >= last; otherwise nothing
        // is yielded.
        hasNext = step > 0L ? first <= last : first >= last;
        next = hasNext ? first : finalElement;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public long nextLong() {
        long value = next;
        // Stops on an exact match with finalElement and never steps past it, so next cannot
        // overflow.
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
