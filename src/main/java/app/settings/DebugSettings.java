package app.settings;

/**
 * The debug menu's "map" switch: while it is on, every stage and world of the map is open
 * (MapData.initStageStates, the world and tutorial lists).
 */
public final class DebugSettings {
    private static final DebugSettings INSTANCE = new DebugSettings();

    /**
     * Volatile, so a change made on one thread is seen by readers on every other thread.
     */
    private volatile boolean enabled;

    private DebugSettings() {
    }

    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
