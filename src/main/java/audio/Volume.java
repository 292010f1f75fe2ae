package audio;

/**
 * The sound volume chosen in Settings; {@link #value} is what the preferences keep.
 */
public enum Volume {
    ZERO(0),
    LOW(1),
    MID(2),
    HIGH(3);

    public final int value;

    Volume(int value) {
        this.value = value;
    }

    /** The level kept under {@code value}; an unknown value reads as LOW, the default level. */
    public static Volume fromValue(int value) {
        for (Volume v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return LOW;
    }

    /** The next level, HIGH wrapping round to ZERO. */
    public Volume next() {
        // Relies on declaration order: HIGH has ordinal 3, and (3 + 1) % 4 = 0 gives ZERO.
        return values()[(ordinal() + 1) % values().length];
    }
}
