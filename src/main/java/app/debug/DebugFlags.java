package app.debug;

import build.BuildFlags;

/** Switch for the extra checks and logs of debug builds (BuildFlags.isDebug); off in a release. */
public final class DebugFlags {
    /**
     * Not final, so the checks can be switched at run time.
     */
    public static boolean enabled = BuildFlags.isDebug;

    private DebugFlags() {
    }
}
