/*
 * Logs how long a cloud save took once its commit succeeds, then calls setLoading(true) on the
 * adapter. Both durations come from System.nanoTime() and are turned into milliseconds.
 */
package app.gameservices;

import app.util.DeviceInfo;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

final class SaveCommitCallback extends Lambda implements Function1 {
	SaveCommitCallback(long commitStart, long timeStart, SnapshotAdapter adapter) {
		super(1);
		this.commitStart = commitStart;
		this.timeStart = timeStart;
		this.adapter = adapter;
	}

	final long commitStart;
	final long timeStart;
	final SnapshotAdapter adapter;

	@Override
	public Object invoke(Object obj) {
		onSaved((SnapshotMetadata) obj);
		return Unit.INSTANCE;
	}

	/**
	 * Integer division by 1,000,000 turns nanoseconds into whole milliseconds, so 5,400,000 ns
	 * logs as 5ms. passTime counts from commitStart and passTimeLast counts from timeStart. This
	 * success path calls setLoading(true), while the adapter's failure paths call
	 * setLoading(false).
	 */
	public final void onSaved(SnapshotMetadata snapshotMetadata) {
		long commitFinish = System.nanoTime();
		long passTime = (commitFinish - commitStart) / 1000000L;
		long passTimeLast = (commitFinish - timeStart) / 1000000L;
		adapter.logInfoMessage("saveToCloud() Snapshot SAVED success! " + passTimeLast + "ms(" + passTime + "ms) " + DeviceInfo.helper.describe());
		adapter.setLoading(true);
	}
}
