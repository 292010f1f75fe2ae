// Stand-in for Google Play Games services (games.snapshot), which has no jar on Maven Central. An open
// saved game: its metadata and its contents, writable until it is closed.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    private boolean open = true;

    public Snapshot(String uniqueName, long lastModified, byte[] bytes) {
        metadata = new SnapshotMetadata(uniqueName, lastModified, null);
        contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    /** Closes it; false when it was closed already. */
    public synchronized boolean close() {
        boolean was = open;
        open = false;
        return was;
    }
}
