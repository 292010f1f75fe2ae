package build;

/**
 * Which kind of build this is. This build is a release build: every flag is off.
 */
public final class BuildFlags {
    private BuildFlags() {
    }

    public static final boolean isAlpha = false;

    public static final boolean isBeta = false;

    /**
     * debugEnabled copies this flag, so the debug tools follow it.
     */
    public static final boolean isDebug = false;

    /** Debug-only tools (debug database, debug menu) are on only in a debug build. */
    public static final boolean debugEnabled = isDebug;
}
