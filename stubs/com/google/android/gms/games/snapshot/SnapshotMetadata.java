// Stand-in for Google Play Games services (games.snapshot), which has no jar on Maven Central. Name, time
// of the last write and description of a saved game.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
    private final String uniqueName;
    private final long lastModifiedTimestamp;
    private final String description;

    public SnapshotMetadata(String uniqueName, long lastModifiedTimestamp, String description) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.description = description;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public String getDescription() {
        return description;
    }
}
