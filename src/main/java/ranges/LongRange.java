/*
 * A closed long range with step 1 built on LongProgression; emptiness, containment, equality and
 * hashing all use only the first and last elements.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LongRange extends LongProgression {
    public LongRange(long start, long endInclusive) {
        super(start, endInclusive, 1L);
    }
    /**{@inheritDoc}*/
    @Override
    public boolean equals(Object other) {
        if (other instanceof LongRange) {
            // All empty ranges compare equal, whatever their bounds.
            if (isEmpty() && ((LongRange)other).isEmpty()) return true;
            return getFirst() == ((LongRange)other).getFirst() && getLast() == ((LongRange)other).getLast();
        }
        return false;
    }

    /**{@inheritDoc}*/
    @Override
    public int hashCode() {
        if (isEmpty()) return -1;
        // Since >>> binds tighter than ^, each bound is XORed with its own upper 32 bits, then
        // 31*first + last is truncated to int. For 2..7 that gives 31*2+7 = 69, and every empty
        // range gives -1.
        return (int)(31 * (getFirst() ^ getFirst() >>> 32) + (getLast() ^ getLast() >>> 32));
    }

    /**
     * Checks whether the range is empty.
     */
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    /**
     * Checks if the specified [value] belongs to the range.
     */
    public boolean contains(long value) {
        return getFirst() <= value && value <= getLast();
    }

    /**{@inheritDoc}*/
    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private static final LongRange EMPTY = new LongRange(1L, 0L);
}
