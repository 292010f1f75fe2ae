/*
 * A closed int range with step 1, built on kotlin's IntProgression, with value equality, hashing,
 * containment and "first..last" text. Any range whose first exceeds its last is empty; all empty
 * ranges are equal to each other and hash to -1. EMPTY is 1..0.
 */
package ranges;

import kotlin.ranges.IntProgression;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final IntRange getEmptyRange() {
        return EMPTY;
    }

    /**{@inheritDoc}*/
    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, so 5..2 equals 1..0.
            if (isEmpty() && ((IntRange)other).isEmpty()) return true;
            return getFirst() == ((IntRange)other).getFirst() && getLast() == ((IntRange)other).getLast();
        }
        return false;
    }

    /**{@inheritDoc}*/
    @Override
    public int hashCode() {
        // Every empty range shares -1, which keeps hashing consistent with equals; 2..7 gives
        // 2*31+7 = 69.
        if (isEmpty()) return -1;
        return getFirst() * 31 + getLast();
    }

    /**{@inheritDoc}*/
    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    /**
     * Checks if the specified [value] belongs to the range.
     */
    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return getLast();
    }

    public Integer getStart() {
        return getFirst();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() { }

        public final IntRange getEmpty() {
            return IntRange.getEmptyRange();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * 1..0 is empty because its first is greater than its last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);
}
