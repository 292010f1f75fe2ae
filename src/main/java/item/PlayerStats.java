package item;

/**
 * The player's lives as PropertyData computes them: the count and the time to the next one.
 */
public final class PlayerStats {
    /** Lives left, at most 3. */
    public int lives;
    /** Milliseconds until the next life, rounded up to a whole second. */
    public long remainingMsec;
}
