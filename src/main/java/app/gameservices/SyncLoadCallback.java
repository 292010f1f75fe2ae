/*
 * Handles a successful open in the sync flow on its own thread. It acts only if the watchdog is
 * still alive: it interrupts the watchdog, resolves the snapshot, reads it as UTF-8 text, discards
 * and closes it, and passes the text to showMessage. In every case the finally block calls
 * disableSync.
 */
package app.gameservices;

import app.util.AppUtils;
import app.util.DeviceInfo;

import com.google.android.gms.games.snapshot.Snapshot;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.google.android.gms.games.SnapshotsClient;

import com.talderix.firebase.CrashlyticsLogger;

import kotlin.Unit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class SyncLoadCallback extends Lambda implements Function1 {

	SyncLoadCallback(Thread watcher, SnapshotAdapter adapter, boolean loading) {
		super(1);
		this.watcher = watcher;
		this.adapter = adapter;
		this.loading = loading;
	}

	final Thread watcher;
	final SnapshotAdapter adapter;
	final boolean loading;

	@Override
	public Object invoke(Object obj) {
		onSnapshotOpened((SnapshotsClient.DataOrConflict) obj);
		return Unit.INSTANCE;
	}

	public final void onSnapshotOpened(final SnapshotsClient.DataOrConflict result) {
		// Running on a new thread keeps the blocking readFully call off the thread that delivers
		// the task listener.
		new Thread(() -> {
			try {
				// A dead watcher means the timeout already fired and was handled, so only
				// disableSync runs.
				if (watcher.isAlive()) {
					watcher.interrupt();
					try {
						final Snapshot snapshot = adapter.resolveOpenResult(result);
						// If reading fails, this stays null and showMessage receives null.
						String strLoad = null;
						try {
							byte[] bytes = snapshot.getSnapshotContents().readFully();
							strLoad = new String(bytes, StandardCharsets.UTF_8);
							adapter.logInfoMessage(
									"syncWithCloud() Snapshot loaded. data size: " + bytes.length + " " +
											DeviceInfo.helper.describe());
						} catch (IOException ex) {
							adapter.logWarnMessage(
									"syncWithCloud() Error while reading snapshot: " +
											AppUtils.helper.stackTraceToString(ex));
							CrashlyticsLogger.instance.recordException(ex);
						}
						// The snapshot is discarded even after a failed read. If discarding fails,
						// forceDiscard resets the coordinator.
						SnapshotCoordinator.getInstance().discardAndClose(adapter.getSnapshotsClient(), snapshot)
								.addOnFailureListener(e -> {
									final String errorMessage =
											"syncWithCloud() Error discarding the snapshot: " +
													AppUtils.helper.stackTraceToString(e);
									adapter.logWarnMessage(errorMessage);
									CrashlyticsLogger.instance.recordException(e);
									adapter.forceDiscard(errorMessage);
								});
						adapter.showMessage(strLoad, loading);
					} catch (SnapshotAdapter.SnapshotException ex) {
						adapter.reportError(ex, "syncWithCloud() illegal state error.", loading);
					}
				}
			} finally {
				adapter.disableSync();
			}
		}).start();
	}
}
