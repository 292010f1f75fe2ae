// Stand-in for Google Play Games services (games), which has no jar on Maven Central. Written from this
// app's calls only. Saved games ("snapshots") are kept on this machine, one file per name in the
// app's files dir (files/snapshots/<name>); with one device there is never a conflict.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Unlike the Play Games client, which keeps saved games on Google's servers and can report
 * conflicts between devices, this stub reads and writes local files and passes no conflict, so
 * isConflict is always false.
 */
public final class SnapshotsClient {
    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        File file = new File(dir, name);
        try {
            if (!file.exists()) {
                if (!createIfNotFound) {
                    return Tasks.forException(new ApiException(26570, "snapshot not found: " + name));
                }
                // A missing name with createIfNotFound gives an empty snapshot without writing a
                // file; nothing reaches disk until commitAndClose.
                return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, 0L, new byte[0]), null));
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, file.lastModified(), Files.readAllBytes(file.toPath())), null));
        } catch (IOException e) {
            return Tasks.forException(new ApiException(26574, e.toString()));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (!snapshot.close()) {
            return Tasks.forException(new ApiException(26572, "snapshot already closed"));
        }
        File file = new File(dir, snapshot.getMetadata().getUniqueName());
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(snapshot.getSnapshotContents().readFully());
            }
        } catch (IOException e) {
            return Tasks.forException(new ApiException(26572, e.toString()));
        }
        return Tasks.forResult(new SnapshotMetadata(file.getName(), file.lastModified(), change.getDescription()));
    }

    public Task<String> discardAndClose(Snapshot snapshot) {
        snapshot.close();
        return Tasks.forResult(snapshot.getMetadata().getUniqueName());
    }

    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static final class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
