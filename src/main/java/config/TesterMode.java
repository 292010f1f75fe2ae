package config;

/**
 * While on, analytics events are only logged locally (testers' devices must not count).
 */
public final class TesterMode {
    /**
     * Volatile so that a change made on one thread is seen by every other thread.
     */
    public static volatile boolean enabled;

    private TesterMode() {
    }
}
