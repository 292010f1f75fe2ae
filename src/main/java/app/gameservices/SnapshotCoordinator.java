/*
 * Tracks each snapshot name from the moment it is opened until it is closed, so a second open of
 * the same name fails at once and never reaches the client. open registers a latch under the name
 * before calling SnapshotsClient.open, and only a failed open removes it again. After a successful
 * open the name stays registered until commitAndClose or discardAndClose completes, whether that
 * succeeds or fails. waitForClosed turns that latch into a Task, and forceDiscard releases every
 * name at once. The map is guarded by the instance lock, while latches are awaited outside it.
 */
package app.gameservices;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Lets only one open per snapshot name be in flight: a name counts as open from open() until its
 * commitAndClose/discardAndClose finishes (or forceDiscard), and waitForClosed waits for that.
 */
final class SnapshotCoordinator {
    /**
     * Every caller of getInstance shares this one object, and so one set of open names.
     */
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    /** Open names, each with the latch counted down when it closes. */
    private final Map<String, CountDownLatch> openNames = new HashMap<>();

    static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Reads go through the lock because the map is a plain HashMap that listener threads change.
     */
    private synchronized CountDownLatch latchOf(String name) {
        return openNames.get(name);
    }

    /**
     * Removing the entry and counting down inside one lock means a woken waiter that opens the
     * name again blocks on the lock until the entry is gone. A name that is no longer registered,
     * for example after forceDiscard, is ignored.
     */
    private synchronized void setClosed(String name) {
        CountDownLatch latch = openNames.remove(name);
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * When the name is not open, the Task is already complete. Otherwise each call starts its own
     * thread to block on the latch, so the caller never blocks; an interrupt fails the Task.
     */
    Task<Void> waitForClosed(String name) {
        CountDownLatch latch = latchOf(name);
        if (latch == null) {
            return Tasks.forResult(null);
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                latch.await();
                source.setResult(null);
            } catch (InterruptedException e) {
                source.setException(e);
            }
        }, "SnapshotCoordinator").start();
        return source.getTask();
    }

    Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean createIfNotFound) {
        // The check and the put share one lock, so two concurrent opens of a name cannot both
        // pass.
        synchronized (this) {
            if (openNames.containsKey(name)) {
                return Tasks.forException(new IllegalStateException(name + " is already open"));
            }
            openNames.put(name, new CountDownLatch(1));
        }
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = client.open(name, createIfNotFound);
        // Runnable::run runs the listener on whichever thread completes the task. A successful
        // open deliberately leaves the name registered.
        task.addOnFailureListener(Runnable::run, e -> setClosed(name));
        return task;
    }

    Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        // A snapshot whose name is not registered is refused without calling the client.
        if (latchOf(name) == null) {
            return Tasks.forException(new IllegalStateException(name + " is not open"));
        }
        Task<SnapshotMetadata> task = client.commitAndClose(snapshot, change);
        task.addOnCompleteListener(Runnable::run, t -> setClosed(name));
        return task;
    }

    Task<String> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        String name = snapshot.getMetadata().getUniqueName();
        Task<String> task = client.discardAndClose(snapshot);
        // The name is freed on success and on failure alike.
        task.addOnCompleteListener(Runnable::run, t -> setClosed(name));
        return task;
    }

    /** Forgets every open name, releasing whoever waits for one to close. */
    synchronized void forceDiscard() {
        // The latches are counted down before the map is cleared, so threads in waitForClosed
        // finish and their Tasks succeed.
        for (CountDownLatch latch : openNames.values()) {
            latch.countDown();
        }
        openNames.clear();
    }
}
