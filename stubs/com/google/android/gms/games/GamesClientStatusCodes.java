// Stand-in for Google Play Games services (games), which has no jar on Maven Central. Names of the status
// codes this stand-in (and its sign-in stand-in) use.
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    private GamesClientStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 4: return "SIGN_IN_REQUIRED";
            case 8: return "INTERNAL_ERROR";
            case 12501: return "SIGN_IN_CANCELLED";
            case 26570: return "SNAPSHOT_NOT_FOUND";
            case 26572: return "SNAPSHOT_COMMIT_FAILED";
            case 26574: return "SNAPSHOT_CONTENTS_UNAVAILABLE";
            default: return "unknown status code: " + statusCode;
        }
    }
}
