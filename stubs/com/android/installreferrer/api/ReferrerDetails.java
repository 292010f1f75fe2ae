// Stand-in for the Play Install Referrer library (com.android.installreferrer), which is only on
// Google's Maven repository. Written from this app's calls only: the values of one answer.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickTimestampSeconds;
    private final long installBeginTimestampSeconds;
    private final String installVersion;

    /**
     * The library builds these from a Bundle; here each value is passed in directly.
     */
    public ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds,
                           long installBeginTimestampSeconds, String installVersion) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
        this.installVersion = installVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return referrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginTimestampSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }
}
