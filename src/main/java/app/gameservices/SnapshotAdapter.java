/*
 * Saves text to a named cloud snapshot through onStatus, and opens and reads one through
 * onStatusFlag. Both flows first call prepareSaveFile, which waits until SnapshotCoordinator
 * reports the file closed and then opens it. resolveOpenResult reduces each open result to a
 * single Snapshot. A successful commit goes on to SaveCommitCallback, and a successful sync open
 * goes on to SyncLoadCallback. The sync flow starts a 120-second watchdog thread, and whichever of
 * the watchdog or the open listeners finishes first interrupts or reports for the other.
 */
package app.gameservices;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import com.google.android.gms.tasks.Task;

import app.util.AppUtils;
import app.util.DeviceInfo;

import com.talderix.firebase.CrashlyticsLogger;
import logging.LogLevel;

import kotlin.jvm.functions.Function1;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public final class SnapshotAdapter extends GameServicesBase
{
	public SnapshotAdapter(Activity activity,
												 GameServices gameServices,
												 GoogleSignInAccount googleSignInAccount)
	{
		super(gameServices);

		// The client is built once, from the activity and signed-in account, and is shared by both
		// flows and by SyncLoadCallback through getSnapshotsClient.
		snapshotsClient = Games.getSnapshotsClient(activity, googleSignInAccount);
	}

	// --------------------------------------------------

	private Task prepareSaveFile(String snapshotFileName)
	{
		// continueWithTask runs its continuation whether the wait succeeded or failed, so the open
		// is attempted either way. The returned task is the open task, and its result is a
		// DataOrConflict.
		return SnapshotCoordinator.getInstance()
			.waitForClosed(snapshotFileName)
			.addOnFailureListener(e -> {
				reportError(e, "There was a problem waiting for the file to close!", false);
			})
			.continueWithTask(previous -> SnapshotCoordinator.getInstance()
				.open(snapshotsClient, snapshotFileName, true)
				.addOnFailureListener(e -> {
					reportError(e, "There was a problem opening the current save file!", false);
				})
			);
	}

	// --------------------------------------------------

	void forceDiscard(String logText)
	{
		logInfoMessage("&&&&&&&&&&&&&&&&&&& FORCE DISCARD &&&&&&&&&&&&&&&&&&& " + logText);
		SnapshotCoordinator.getInstance().forceDiscard();
	}

	void logInfoMessage(final String message)
	{
		CrashlyticsLogger.instance.log(LogLevel.INFO, "SnapshotAdapter", message);
	}

	void logWarnMessage(final String message)
	{
		CrashlyticsLogger.instance.log(LogLevel.WARN, "SnapshotAdapter", message);
	}

	/**
	 * A checked exception that lets every caller of resolveOpenResult handle a malformed open
	 * result in one catch block.
	 */
	static final class SnapshotException extends Exception
	{
		// --------------------------------------------------
		public SnapshotException(final String message)
		{
			super(message);
		}
	}

	/**
	 * Returns the open's data when there is no conflict and throws if that data is missing. On a
	 * conflict it returns whichever snapshot has the later last-modified timestamp, and the
	 * conflict itself is not resolved with the client here.
	 */
	Snapshot resolveOpenResult(SnapshotsClient.DataOrConflict result) throws SnapshotException
	{
		if (!result.isConflict())
		{
			Snapshot data = (Snapshot) result.getData();
			if (data == null)
			{
				throw new SnapshotException("!result.isConflict but result.data is null");
			}
			return data;
		}
		else
		{
			// There was a conflict
			SnapshotsClient.SnapshotConflict conflict = result.getConflict();
			if (conflict == null)
			{
				throw new SnapshotException("!result.isConflict but result.getConflict() is null");
			}

			logInfoMessage("processOpenDataOrConflict() Open resulted in a conflict! conflict:" + conflict);
			Snapshot remoteSnapshot = conflict.getSnapshot();
			Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

			String remoteFileName = remoteSnapshot.getMetadata().getUniqueName();
			String conflictFileName = conflictSnapshot.getMetadata().getUniqueName();

			logInfoMessage("processOpenDataOrConflict()\n" +
										 "               filename:" + remoteFileName + "\n" +
										 "   conflicting filename:" + conflictFileName);

			long remoteModifiedTime = remoteSnapshot.getMetadata().getLastModifiedTimestamp();
			long conflictModifiedTime = conflictSnapshot.getMetadata().getLastModifiedTimestamp();

			logInfoMessage("processOpenDataOrConflict() \n" +
										 "   timestamp:" + remoteModifiedTime + "\n" +
										 "   timestamp:" + conflictModifiedTime);

			// The comparison is strict, so a tie goes to the conflicting snapshot: remote 1000
			// against conflict 1000 returns conflictSnapshot.
			return remoteModifiedTime > conflictModifiedTime ? remoteSnapshot : conflictSnapshot;
		}
	}

	// --------------------------------------------------

	private final SnapshotsClient snapshotsClient;
	/**
	 * SyncLoadCallback uses this to discard and close the snapshot it read.
	 */
	SnapshotsClient getSnapshotsClient()
	{
		return snapshotsClient;
	}

	// ------------------------------------------------------------

	@Override
	public void onStatus(String snapshotFileName, String fileContent)
	{
		// Taken before waiting and opening, so the final log covers the whole save and not just
		// the commit.
		long timeStart = System.nanoTime();

		// ------------------------------------------------------------
		Task saveTask = prepareSaveFile(snapshotFileName)
			.addOnFailureListener(e -> {
				// A failure while waiting or opening ends the save here and calls
				// setLoading(false).
				reportError(e, "saveToCloud() waitForClosedAndOpen onFailure", false);
				CrashlyticsLogger.instance.recordException(e);
				setLoading(false);
			});

		// ------------------------------------------------------------
		saveTask.addOnSuccessListener(openResult -> {
			long commitStart = System.nanoTime();
			try
			{
				Snapshot snapshot = resolveOpenResult((SnapshotsClient.DataOrConflict) openResult);

				// Write the file content to the snapshot
				SnapshotContents snapshotContent = snapshot.getSnapshotContents();
				// The text is encoded as UTF-8, and SyncLoadCallback decodes it with the same
				// charset. writeBytes replaces the snapshot's existing contents.
				byte[] bytes = fileContent.getBytes(StandardCharsets.UTF_8);
				snapshotContent.writeBytes(bytes);

				// ------------------------------------------------------------
				Date modifiedDate = Calendar.getInstance().getTime();
				logInfoMessage("saveToCloud() will commit. modifiedDate:" + modifiedDate + " " + DeviceInfo.helper.describe());

				SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
				// The metadata uses a blank 2x2 bitmap as the cover image and puts the current
				// time in the description.
				SnapshotMetadataChange metadataChange = builder
					.setCoverImage(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
					.setDescription("Modified data at: " + modifiedDate)
					.build();

				// ------------------------------------------------------------
				Task commitTask = SnapshotCoordinator.getInstance().commitAndClose(getSnapshotsClient(), snapshot, metadataChange)
					.addOnFailureListener(e -> {
						reportError(e, "There was a problem writing the snapshot! ", false);
						CrashlyticsLogger.instance.recordException(e);

						String snapshotCoordinatorCommittedData = "There was a problem writing the snapshot! " + AppUtils.helper.stackTraceToString(e);
						forceDiscard(snapshotCoordinatorCommittedData);
						setLoading(false);
					});

				// ------------------------------------------------------------
				Function1 onCommitted = new SaveCommitCallback(commitStart, timeStart, this);
				commitTask.addOnSuccessListener(metadata -> onCommitted.invoke(metadata));
			}
			catch (SnapshotException exception)
			{
				// resolveOpenResult threw before anything was written, so nothing is committed.
				reportError(exception, "saveSnapshot() illegal state error.", false);
				setLoading(false);
			}

			// ------------------------------------------------------------
			long timeEnd = System.nanoTime();
			// This runs as soon as commitAndClose has been requested, before the commit finishes.
			// For example, a commit requested 3 ms after opening, in a save that started 250 ms
			// earlier, logs "250ms(3ms)".
			long passTimeLast = (timeEnd - commitStart) / 1000000;
			long passTime = (timeEnd - timeStart) / 1000000;
			logInfoMessage("saveToCloud() SnapshotCoordinator.commitAndClose called END " + passTime + "ms(" + passTimeLast + "ms) " + DeviceInfo.helper.describe());
		});
	}

	@Override
	public void onStatusFlag(String snapshotFileName, boolean loading)
	{
		// Watchdog: gives up on the sync after the timeout unless it is interrupted first
		final Thread watcher = new Thread(() -> {
			// A timeout of 120 seconds is 120,000 ms. If the sleep is not interrupted first, the
			// watchdog reports the timeout, calls disableSync, records the error and
			// force-discards.
			long timeoutSec = 120L;
			long timeoutMsec = timeoutSec * 1000L;
			try
			{
				Thread.sleep(timeoutMsec);
				TimeoutException error = new TimeoutException("syncWithCloud() Time out occurred " + timeoutSec + "sec");
				reportError(error, "Timeout", loading);
				disableSync();
				CrashlyticsLogger.instance.recordException(error);
				forceDiscard(error.toString());
			}
			catch (InterruptedException e)
			{
				// time.out cleared.
				logInfoMessage("syncWithCloud() watcher vanish by waitForClosedAndOpen Listener.");
			}
		});
		watcher.start();

		// The watcher starts before the open, so the timeout covers both waiting for the file to
		// close and opening it.
		Task openTask = prepareSaveFile(snapshotFileName);
		Function1 loadCallback = new SyncLoadCallback(watcher, this, loading);
		openTask
			.addOnSuccessListener(result -> loadCallback.invoke(result))
			.addOnFailureListener(e -> {
				try
				{
					// If the watcher has already died, the timeout has already been reported, so
					// this skips a second report. disableSync still runs in the finally block.
					if (watcher.isAlive())
					{
						watcher.interrupt();
						reportError(e, "syncWithCloud() waitForClosedAndOpen onFailure", loading);
						CrashlyticsLogger.instance.recordException(e);
					}
				}
				finally
				{
					disableSync();
				}
			});
	}
}
