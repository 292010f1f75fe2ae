package ranges;

import kotlin.ranges.IntProgression;

abstract class RangesKt {
    /**
     * Returns this value if it's greater than or equal to the specified [minimumValue] or the specified [minimumValue] otherwise.
     * @return [minimumValue] if this value is less than [minimumValue], or this value otherwise.
     */
    public static int coerceAtLeast(int a, int minimumValue) {
        return (a < minimumValue) ? minimumValue : a;
    }

    /**
     * Returns this value if it's greater than or equal to the specified [minimumValue] or the specified [minimumValue] otherwise.
     * @return [minimumValue] if this value is less than [minimumValue], or this value otherwise.
     */
    public static long coerceAtLeast(long a, long minimumValue) {
        return (a < minimumValue) ? minimumValue : a;
    }

    /**
     * Returns this value if it's less than or equal to the specified [maximumValue] or the specified [maximumValue] otherwise.
     * @return [maximumValue] if this value is greater than [maximumValue], or this value otherwise.
     */
    public static int coerceAtMost(int a, int maximumValue) {
        return (a > maximumValue) ? maximumValue : a;
    }

    /**
     * Returns this value if it's less than or equal to the specified [maximumValue] or the specified [maximumValue] otherwise.
     * @return [maximumValue] if this value is greater than [maximumValue], or this value otherwise.
     */
    public static long coerceAtMost(long a, long maximumValue) {
        return (a > maximumValue) ? maximumValue : a;
    }

    /**
     * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
     *
     * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
     * @throws IllegalArgumentException if specified [minimumValue] is greater than [maximumValue].
     */
    public static int coerceIn(int a, int minimumValue, int maximumValue) {
        // Checked before a is looked at, so an inverted range throws for every a.
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue
                + " is less than minimum " + minimumValue + ".");
        // Once minimumValue <= maximumValue holds, at most one of these two returns can apply.
        if (a < minimumValue) return minimumValue;
        if (a > maximumValue) return maximumValue;
        return a;
    }

    /**
     * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
     *
     * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
     * @throws IllegalArgumentException if specified [minimumValue] is greater than [maximumValue].
     */
    public static long coerceIn(long a, long minimumValue, long maximumValue) {
        // Checked before a is looked at, so an inverted range throws for every a.
        if (minimumValue > maximumValue) throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue
                + " is less than minimum " + minimumValue + ".");
        if (a < minimumValue) return minimumValue;
        if (a > maximumValue) return maximumValue;
        return a;
    }

    /**
     * Returns a progression from this value down to the specified [endInclusive] value with the step -1.
     */
    public static IntProgression downTo(int after, int endInclusive) {
        // Counts down by one, e.g. downTo(5, 3) yields 5, 4, 3. If endInclusive is above the
        // start, nothing is yielded.
        return IntProgression.Companion.fromClosedRange(after, endInclusive, -1);
    }

    /**
     * Returns a range from this value up to but excluding the specified [to] value.
     */
    public static IntRange until(int before, int to) {
        // For to == Integer.MIN_VALUE, to - 1 would wrap to Integer.MAX_VALUE and give a huge
        // range, so the empty range is returned instead.
        if (to <= Integer.MIN_VALUE) return IntRange.Companion.getEmpty();
        // Excluding to means ending at to - 1, e.g. until(0, 3) is 0..2. If before >= to, the
        // range is empty.
        return new IntRange(before, to - 1);
    }
}
