package ranges;

import kotlin.collections.LongIterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.internal.ProgressionUtilKt;

/**
 * Holds first, last and step. Iteration yields first, first + step and so on, ending exactly at
 * last.
 */
public abstract class LongProgression implements Iterable {
    public static final Companion Companion = new Companion(null);
    private final long first;
    private final long last;
    private final long step;

    /**
     * Creates LongProgression within the specified bounds of a closed range.
     *
     * The progression starts with the [start] value and goes toward the [endInclusive] value with the specified [step].
     * In order to go backwards the [step] must be negative.
     *
     * @throws IllegalArgumentException if [step] is zero or Long.MIN_VALUE.
     */
    public LongProgression(long start, long endInclusive, long step) {
        if (step == 0L) throw new IllegalArgumentException("Step must be non-zero.");
        // Negating Long.MIN_VALUE overflows back to itself, so this step has no usable opposite.
        if (step == Long.MIN_VALUE) throw new IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.");
        this.first = start;
        // The iterator ends only on an exact match with last, so last must be an element reachable
        // from start in whole steps.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * The first element in the progression.
     */
    public final long getFirst() {
        return first;
    }

    /**
     * The last element in the progression.
     */
    public final long getLast() {
        return last;
    }

    @Override
    public LongIterator iterator() {
        // Each call returns a fresh iterator, so the progression can be iterated more than once.
        return new LongProgressionIterator(first, last, step);
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
