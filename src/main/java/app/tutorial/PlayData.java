/*
 * Stores per-stage play progress in one SQLite table whose unique PlDA column is the key for every
 * query, and runs all statements on a single-thread executor. Methods that return data or replace
 * rows submit a task and block on its Future. The save methods fill the shared ContentValues under
 * the object lock and enqueue an update or insert-or-update task without waiting. A single-thread
 * executor runs tasks in submission order, so a read submitted after a save sees that save. The
 * constructor opens or creates the version-2 database, upgrading older files, and sets db, which
 * every other member needs.
 */
package app.tutorial;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.zenvadex.RemoteConfig;
import app.database.DbFlags;
import app.database.SqliteDBUpgrader;
import app.database.SqliteMigration;
import app.database.SqliteOpenHelper;
import app.game.GameConstants;
import app.game.Notifier;
import app.game.menu.MapStage;
import logging.LogLevel;
import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import item.ItemKind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** スレッドセーフ */
public final class PlayData {

	/**
	 * Step from schema version 1 to 2, handed to SqliteDBUpgrader in the constructor. It adds the
	 * eight columns PlDS through PlDZ with the same types and defaults as the version-2 create
	 * statement, so an upgraded table and a new one end up with the same columns.
	 */
	private static final class Upgrade1To2Migration extends SqliteMigration {
		Upgrade1To2Migration() {

			super(1, 2);
		}
		
		@Override
		protected boolean migrate(SQLiteDatabase db) {
			// Each ALTER TABLE runs as its own statement because SQLite adds one column per ADD
			// COLUMN. If any execSQL throws, the exception leaves the method before the true
			// return.
			logInfo("PlayData DB upgrade 1 to 2 start");
			String s;

			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDS+" blob ";
			db.execSQL(s);

			// Existing rows get the NO_MARKER index as their marker column, matching
			// initialMarkerType in the constructor, so they read back with no marker.
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDT+" integer default "
				+GameConstants.MarkerLevel.toIndex(GameConstants.MarkerLevel.NO_MARKER);
			db.execSQL(s);

			// Long.MAX_VALUE here matches the create schema and the value saveClearedStageData
			// writes when it resets a row.
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDU+" integer default "+Long.MAX_VALUE;
			db.execSQL(s);
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDV+" integer default "
				+ DbFlags.booleanToInt(false);
			db.execSQL(s);
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDW+" blob ";
			db.execSQL(s);
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDX+" blob ";
			db.execSQL(s);
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDY+" blob ";
			db.execSQL(s);
			s = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "+ColumnConstants.PlDZ+" integer default 0 ";
			db.execSQL(s);

			logInfo("PlayData DB upgrade 1 to 2 succeess");
			return true;
		}

	};

	

	/**
	 * Every task holds its PlayData only weakly and runs on the single executor thread. If the
	 * owner has been collected, the task does nothing and returns its default (null, false or
	 * nothing).
	 */
	private static final class FetchCellsTask implements Callable<List <RemoteConfig.ConfigSlot>> {
		/**
		 * Runs on the executor thread. queryCells returns every row, and only rows near stageId
		 * carry all their columns.
		 */
		public List <RemoteConfig.ConfigSlot> call() {List <RemoteConfig.ConfigSlot>  ret = null;
			PlayData saveData = this.owner.get();
			if (saveData != null) ret = saveData.queryCells(this.stageId);
			return ret;
		}
		private FetchCellsTask(PlayData saveData ,int stageId) {
			this.stageId = stageId;
			this.owner = new WeakReference<PlayData>(saveData);
		}
		
		private final int stageId;
		private final WeakReference<PlayData> owner;
	}

	private static class GetTryingStageIdTask implements Callable<Integer> {
		/**
		 * Yields null rather than an int when the owner is gone; getTryingStageId turns that null
		 * into 0 and reports it.
		 */
		public Integer call() {Integer reult = null;
			PlayData saveData = this.owner.get();
			if (saveData != null) reult = saveData.queryTryingStageId();
			else logInfo("PlayData.GetTryingStageIDTask disposed?");
			return reult;
		}
		private GetTryingStageIdTask(PlayData saveData) {
			this.owner = new WeakReference<PlayData >(saveData);
		}
		
		private final WeakReference<PlayData> owner;
	}

	private static final class ReplaceCellsTask implements Callable<Boolean> {
		/**
		 * Stays false when the owner has been collected, and renewCells passes that through as a
		 * failed replace.
		 */
		public Boolean call() {Boolean reult = false;
			PlayData saveData = this.owner.get();
			if (saveData != null) reult = saveData.replaceCells(this.cells);
			return reult;
		}
		private ReplaceCellsTask(PlayData saveData , List <RemoteConfig.ConfigSlot>  cells) {
			// Keeps the caller's list reference, so the rows inserted are whatever the list holds
			// when the task runs.
			this.cells = cells;
			this.owner = new WeakReference<PlayData>(saveData);
		}
		
		private final List <RemoteConfig.ConfigSlot>  cells;
		private final WeakReference<PlayData> owner;
	}

	private static class LoadCellDataTask implements Callable<Void> {
		public Void call() {
			PlayData saveData = this.owner.get();
			// Fills the passed cell objects in place on the executor thread; the caller blocks on
			// the Future until this finishes.
			if (saveData != null) saveData.readCellData(cell, progress, data);
			return null;
		}
		private LoadCellDataTask(PlayData saveData , MapStage cell , GameEngine progress , GridBoardView data) {
			this.cell = cell;
			this.progress = progress;
			this.data = data;
			this.owner = new WeakReference<PlayData>(saveData);
		}
		
		private final MapStage cell;
		private final GameEngine  progress ;
		private final GridBoardView data;
		private final WeakReference<PlayData> owner;
	}

	private static class FillCellsTask implements Callable<Void> {
		public Void call() {
			PlayData saveData = this.owner.get();
			// Fills the given MapStage objects in place; nothing is returned.
			if (saveData != null) saveData.loadCells(this.cells);
			return null;
		}
		private FillCellsTask(PlayData saveData , List <MapStage>  cells) {
			this.cells = cells;
			this.owner = new WeakReference<PlayData>(saveData);
		}
		private final List <MapStage>  cells;
		private final WeakReference<PlayData> owner;
	}

	/**
	 * Holds the database directly rather than through a weak reference, so a queued write still
	 * runs after its PlayData is gone. It updates only the columns present in its values, on the
	 * row whose PlDA equals rowId. If no row is affected, usually because no row exists for that
	 * id, it reports the id and values instead of inserting.
	 */
	private static class UpdateTask implements Runnable {
		public void run() {
		    if (this.db.update(
		    		TABLE_NAME, this.values,
		    		ColumnConstants.PlDA + " = ?", new String[] { String.valueOf(rowId) }
		    	) <= 0) {
		       	CrashlyticsLogger.reportThrowable(
		       			new MyException("odrinalID:" +rowId+ "|"+this.values)
		       			);
	        }
		}

		private UpdateTask(SQLiteDatabase db , ContentValues org , int rowId) {
			this.db     = db;
			// Copies the shared ContentValues on the calling thread while the save method holds
			// the lock. The save methods clear and refill that same object for the next save while
			// this task may still be queued.
			this.values = new ContentValues(org);
			this.rowId  = rowId;
		}
		
		private final ContentValues values;
		private final SQLiteDatabase db;
		private final int rowId;
	}

	/**
	 * Creates the row on first use and updates it afterwards: a count of rows with PlDA equal to
	 * rowId picks insert (count 0) or update. Failures of either path are reported, not thrown.
	 */
	private static class InsertOrUpdateTask implements Runnable {
		public void run() {
			Cursor cursor = null;
			try {
				String query = String.format(
						"SELECT COUNT(*) FROM %s WHERE %s = %s",
						TABLE_NAME,
						ColumnConstants.PlDA,
						rowId
						);
				cursor = this.db.rawQuery(query, null);

				// COUNT(*) always yields exactly one row, so moving to the last row lands on it,
				// and column 0 holds the count.
				cursor.moveToLast();

				if (cursor.getLong(0) == 0) {
					// PlDA is declared unique not null, so an insert must carry it. It is added
					// only to this task's copy, never to the shared values.
					this.values.put(ColumnConstants.PlDA, rowId);
					long newRowId = this.db.insert(TABLE_NAME, null, this.values);
					// SQLiteDatabase.insert returns -1 when the row could not be inserted.
					if ( newRowId  == -1 ) {
				       	CrashlyticsLogger.reportThrowable(
				       			new MyException("odrinalID:" +rowId+ "|"+this.values)
				       			);
					}
				} else {
				    if (this.db.update(
				    		TABLE_NAME, this.values,
				    		ColumnConstants.PlDA + " = ?", new String[] { String.valueOf(rowId) }
				    	) <= 0) {
				       	CrashlyticsLogger.reportThrowable(
				       			new MyException("odrinalID:" +rowId+ "|"+this.values)
				       			);
			        }
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		private InsertOrUpdateTask(
				SQLiteDatabase db , ContentValues org , int rowId
				) {
			this.db     = db;
			this.values = new ContentValues(org);
			this.rowId  = rowId;
		}
		
		private final ContentValues values;
		private final SQLiteDatabase db;
		private final int rowId;
	}	

	/**
	 * Builds the version-2 create statement, passes it with the index statement and the 1-to-2
	 * upgrader to SqliteOpenHelper, and opens a writable database. Any exception first posts a
	 * failure progress message through Notifier, then propagates, so no instance exists without a
	 * database.
	 */
	public PlayData() {
		long startTimeNs = System.nanoTime();
		logInfo("PlayData constructor start");
		
		this.executor = Executors.newSingleThreadExecutor();
		String schema;
		// New rows default PlDD to the true flag value, while PlDR and PlDV default to the false
		// flag value.
		int booleanDefault = DbFlags.booleanToInt(true);
		final int pendingInitialKey = GameConstants.PendingState.toIndex(GameConstants.PendingState.NONE);
		final int booleanDefaultAutoAsCompo = DbFlags.booleanToInt(false);
		final int initialMarkerType = GameConstants.MarkerLevel.toIndex(GameConstants.MarkerLevel.NO_MARKER);
		final int preferencedNeed = DbFlags.booleanToInt(false);
		try {
			// The autoincrement _id is never used by the queries in this class; every lookup and
			// write targets the unique PlDA value.
			schema =
				"create table " + TABLE_NAME + " ("
				+ "_id integer primary key autoincrement not null, "
				+ ColumnConstants.PlDA + " integer unique not null, "
				+ ColumnConstants.PlDB + " integer default 0, "
				+ ColumnConstants.PlDC + " integer default 0, "
				+ ColumnConstants.PlDD + " integer default " + booleanDefault + ", "
				+ ColumnConstants.PlDE + " integer default 0, "
				+ ColumnConstants.PlDF + " integer default "+Long.MAX_VALUE+", "
				+ ColumnConstants.PlDG + " integer default 0, "
				+ ColumnConstants.PlDH + " integer default 0, "
				+ ColumnConstants.PlDI + " integer default 0, "
				+ ColumnConstants.PlDJ + " integer default 0, "
				+ ColumnConstants.PlDK + " integer default 0, "
				+ ColumnConstants.PlDL + " integer default 0, "
				+ ColumnConstants.PlDM + " blob, "
				+ ColumnConstants.PlDN + " blob, "
				+ ColumnConstants.PlDO + " blob, "
				+ ColumnConstants.PlDP + " integer default 0, "
				+ ColumnConstants.PlDQ + " integer default " + pendingInitialKey + ", "
				+ ColumnConstants.PlDR + " integer default " + booleanDefaultAutoAsCompo + ", "
				+ ColumnConstants.PlDS + " blob, "
				+ ColumnConstants.PlDT + " integer default " + initialMarkerType + ", "
				+ ColumnConstants.PlDU + " integer default "+Long.MAX_VALUE+", "
				+ ColumnConstants.PlDV + " integer default "+preferencedNeed+", "
				+ ColumnConstants.PlDW + " blob, "
				+ ColumnConstants.PlDX + " blob, "
				+ ColumnConstants.PlDY + " blob, "
				+ ColumnConstants.PlDZ + " integer default 0 "
				+ ")";

			String indexNoQuery =
				"create index ordinalID_idx on " + TABLE_NAME + " (" + ColumnConstants.PlDA + ")";
			
			Upgrade1To2Migration upgrade1To2Migration = new Upgrade1To2Migration();
			SqliteDBUpgrader upgrader = new SqliteDBUpgrader(upgrade1To2Migration);
			SqliteOpenHelper dbHelper = new SqliteOpenHelper(
					App.getInstanceOrThrow(),
					DATABASE_NAME,
					DATABASE_VERSION,
					upgrader,
					TABLE_NAME,
					schema,
					indexNoQuery
					);
			this.db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Notifier.getInstance().notifyProgress(R.string.progress_FailedPlDint);
			throw e;
		}

		// The difference is in nanoseconds, and dividing by 1,000,000 truncates to whole
		// milliseconds, so 12,500,000 ns logs as 12ms.
		long milliSec = -startTimeNs+System.nanoTime();
		logInfo("PlayData.constructor END:"+(milliSec/1000000)+"ms");
	}


	/**
	 * Reads twelve columns for the rows whose PlDA equals some cell's levelIndex and hands them to
	 * that cell's setState. Cells without a row keep their current state.
	 */
	private void loadCells(List <MapStage>  cells) {
		String stageTable = TABLE_NAME;
		String colmns =
				ColumnConstants.PlDA+" "
				+", "+ColumnConstants.PlDB + " "
				+", "+ColumnConstants.PlDC + " "
				+", "+ColumnConstants.PlDD + " "
				+", "+ColumnConstants.PlDE + " "
				+", "+ColumnConstants.PlDF + " "
				+", "+ColumnConstants.PlDG + " "
				+", "+ColumnConstants.PlDH + " "
				+", "+ColumnConstants.PlDI + " "
				+", "+ColumnConstants.PlDJ + " "
				+", "+ColumnConstants.PlDK + " "
				+", "+ColumnConstants.PlDL;
		String condition ;
		{StringBuilder stageRangeQuery = new StringBuilder();
		// Joins one equality per cell with OR; levels 3 and 7 give "PlDA = 3 OR PlDA = 7". The
		// SELECT list order fixes the cursor indexes read below.
		for (int k=0,count = cells.size();k < count;++k) {
			MapStage cell = cells.get(k);			if (k != 0) stageRangeQuery.append(" OR ");			stageRangeQuery.append(ColumnConstants.PlDA + " = " + cell.levelIndex);
		}
		condition = stageRangeQuery.toString();}


		String query = String.format(
				"SELECT %s FROM %s WHERE %s ",
				colmns ,stageTable ,condition
				);
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery(query, null);
			while (cursor.moveToNext()){
				int k = cursor.getInt(0);
				int stageNo = cursor.getInt(1);
				int puzNo  = cursor.getInt(2);
				boolean unlocked = DbFlags.isVersionOne(cursor.getInt(3));
				GameConstants.StarRating status = GameConstants.StarRating.fromIndex(cursor.getInt(4));
				long startTime = cursor.getLong(5);
				long endTime = cursor.getLong(6);
				long bestTime = cursor.getLong(7);
				int scoreAt1Triangle = cursor.getInt(8);
				int scoreAt2Triangle = cursor.getInt(9);
				int scoreAt3Triangle = cursor.getInt(10);
				int scoreAt4Triangle = cursor.getInt(11);
				// Linear search for the owning cell. The break means that when two cells share a
				// levelIndex, only the first in list order is updated.
				for (MapStage cell : cells) {
					if (cell.levelIndex == k) {
						cell.setState(
										stageNo,puzNo,
										unlocked,status,startTime,endTime,bestTime
										,scoreAt1Triangle,scoreAt2Triangle,scoreAt3Triangle,scoreAt4Triangle);
						break;
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads every row of the table, since the query has no WHERE clause, into ConfigSlot objects
	 * whose constructor arguments follow the column order.
	 */
	private List <RemoteConfig.ConfigSlot>  queryCells(int before) {
		final List <RemoteConfig.ConfigSlot>  list = new ArrayList <RemoteConfig.ConfigSlot> ();
		// Width of the window below before in which rows keep all their columns.
		final int deleteData = 100 ;

		String stageTable = TABLE_NAME;
		String colmns =
				ColumnConstants.PlDA+" "
				+", "+ColumnConstants.PlDB + " "
				+", "+ColumnConstants.PlDC + " "
				+", "+ColumnConstants.PlDD + " "
				+", "+ColumnConstants.PlDE + " "
				+", "+ColumnConstants.PlDF + " "
				+", "+ColumnConstants.PlDG + " "
				+", "+ColumnConstants.PlDH + " "
				+", "+ColumnConstants.PlDI + " "
				+", "+ColumnConstants.PlDJ + " "
				+", "+ColumnConstants.PlDK + " "
				+", "+ColumnConstants.PlDL + " "
				+", "+ColumnConstants.PlDM + " "
				+", "+ColumnConstants.PlDN + " "
				+", "+ColumnConstants.PlDO + " "
				+", "+ColumnConstants.PlDP + " "
				+", "+ColumnConstants.PlDQ + " "
				+", "+ColumnConstants.PlDR + " "
				+", "+ColumnConstants.PlDS + " "
				+", "+ColumnConstants.PlDT + " "
				+", "+ColumnConstants.PlDU + " "
				+", "+ColumnConstants.PlDV + " "
				+", "+ColumnConstants.PlDW + " "
				+", "+ColumnConstants.PlDX + " "
				+", "+ColumnConstants.PlDY + " "
				+", "+ColumnConstants.PlDZ;
		
		String query = String.format(
				"SELECT %s FROM %s ",
				colmns ,stageTable
				);
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery(query, null);
			while (cursor.moveToNext()){
				int slotId = cursor.getInt(0);
				int slotType = cursor.getInt(1);
				// These defaults repeat the schema defaults of the same columns, such as the true
				// flag for PlDD, NONE for PlDQ, NO_MARKER for PlDT and Long.MAX_VALUE for PlDU. A
				// trimmed row therefore looks like a freshly inserted one.
				int slotWidth = 0;
				int slotHeight = DbFlags.booleanToInt(true);
				int slotDepth = cursor.getInt(4);
				long startTime = cursor.getLong(5);
				long endTime = 0;
				byte[] iconData=null,thumbData=null,imageData=null,extraData=null,previewData=null,bannerData=null,bodyData=null;
				int rowIndex=0,columnIndex=GameConstants.PendingState.toIndex(GameConstants.PendingState.NONE),layerIndex=DbFlags.booleanToInt(false);

				int extraCount=GameConstants.MarkerLevel.toIndex(GameConstants.MarkerLevel.NO_MARKER),extraFlags = DbFlags.booleanToInt(false);
				long extraTime=Long.MAX_VALUE;
				int minInterval=0,maxInterval=0,maxImpressions=0,weight=0;
				long lastShown=0;
				int sortOrder=0;

				// rows far enough before the requested stage keep only their summary columns
				if (slotId >= before - deleteData) {
					slotWidth = cursor.getInt(2);
					slotHeight = cursor.getInt(3);
					endTime = cursor.getLong(6);
					lastShown = cursor.getLong(7);
					minInterval = cursor.getInt(8);
					maxInterval = cursor.getInt(9);
					maxImpressions = cursor.getInt(10);
					weight = cursor.getInt(11);
					imageData = cursor.getBlob(12);
					iconData = cursor.getBlob(13);
					thumbData = cursor.getBlob(14);
					rowIndex = cursor.getInt(15);
					columnIndex = cursor.getInt(16);
					layerIndex = cursor.getInt(17);
					extraData = cursor.getBlob(18);
					extraCount = cursor.getInt(19);
					extraTime = cursor.getLong(20);
					extraFlags = cursor.getInt(21);
					previewData = cursor.getBlob(22);
					bannerData = cursor.getBlob(23);
					bodyData = cursor.getBlob(24);
					sortOrder = cursor.getInt(25);

				}
				// The arguments follow the same order in which replaceCells binds its 26
				// parameters. Feeding this list back to renewCells rewrites the trimmed rows with
				// the defaults above.
				RemoteConfig.ConfigSlot savedCellData = new RemoteConfig.ConfigSlot(
						slotId
						, slotType
						, slotWidth
						, slotHeight
						, slotDepth
						, startTime
						, endTime
						, lastShown
						, minInterval
						, maxInterval
						, maxImpressions
						, weight
						, imageData
						, iconData
						, thumbData
						, rowIndex
						, columnIndex
						, layerIndex
						, extraData
						, extraCount
						, extraTime
						, extraFlags
						, previewData
						, bannerData
						, bodyData
						, sortOrder
				);
				list.add(savedCellData);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Walks rows in ascending PlDA order until the first one whose PlDE rating is NOT_YET, then
	 * returns the last id before it plus one. Rows 0, 1 and 2 rated, rated and NOT_YET give 1 + 1
	 * = 2. An empty table, or a NOT_YET first row, gives -1 + 1 = 0. When every row is rated, the
	 * result is the highest id plus one.
	 */
	private int queryTryingStageId() {
		Cursor cursor = null;
		int result = -1;
		try {
			String query = String.format(
					"SELECT %s FROM %s ORDER BY %s ASC"
					,ColumnConstants.PlDA + " , " + ColumnConstants.PlDE
					,TABLE_NAME
					,ColumnConstants.PlDA
					);
			cursor = this.db.rawQuery(query, null);
			// moveToNext is tested first, so getInt(1) is only read from a valid row.
			while (cursor.moveToNext()
					&& GameConstants.StarRating.fromIndex( cursor.getInt(1) ) != GameConstants.StarRating.NOT_YET) {
				result = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		result++;
		return result;
	}

	/**
	 * Restores the in-progress state of one stage into the board and engine objects. When no row
	 * exists for cell.levelIndex it returns at once and leaves them untouched.
	 */
	private void readCellData(MapStage cell, GameEngine progress, GridBoardView data) {
		boolean setsRestored = false;
		Cursor cursor = null;
		try {
			String colmns =
					ColumnConstants.PlDM+" "
					+", "+ColumnConstants.PlDN + " "
					+", "+ColumnConstants.PlDO + " "
					+", "+ColumnConstants.PlDP + " "
					+", "+ColumnConstants.PlDQ + " "
					+", "+ColumnConstants.PlDR + " "
					+", "+ColumnConstants.PlDS + " "
					+", "+ColumnConstants.PlDT + " "
					+", "+ColumnConstants.PlDU + " "
					+", "+ColumnConstants.PlDV + " "
					+", "+ColumnConstants.PlDW + " "
					+", "+ColumnConstants.PlDX + " "
					+", "+ColumnConstants.PlDY + " "
					+", "+ColumnConstants.PlDZ;
			String query = String.format(
					"SELECT %s FROM %s WHERE %s = %s",
					colmns ,TABLE_NAME ,ColumnConstants.PlDA ,cell.levelIndex
					);
			cursor = this.db.rawQuery(query, null);
			if (!cursor.moveToFirst()) return;
			data.setUserDigits(cursor.getBlob(0));
			data.setStates(cursor.getBlob(1));
			progress.setHistory(cursor.getBlob(2));
			progress.setHistoryIndex(cursor.getInt(3));
			GameConstants.PendingState hintTechnique = GameConstants.PendingState.fromIndex(cursor.getInt(4));
			// An unrecognised stored index that comes back as null falls back to NONE.
			progress.setHintTechnique(hintTechnique == null ? GameConstants.PendingState.NONE : hintTechnique);
			// This is a static field on the enum constant, so the value loaded here is shared
			// across every stage until saved or cleared.
			ItemKind.AUTO_PENCILMARK.used = DbFlags.isVersionOne(cursor.getInt(5));
			byte[] conflicts = cursor.getBlob(6);
			// Each byte of the PlDS blob is passed to setConflict as one entry. A NULL blob, which
			// is the migration default, marks nothing.
			if (conflicts != null) {
				for (byte conflict : conflicts) {
					data.setConflict(conflict, true);
				}
			}
			boolean markerRestored = data.tryStartMarker(
					GameConstants.MarkerLevel.fromIndex(cursor.getInt(7)), cursor.getLong(8));
			// When the PlDV flag is set, the hint state is reset and the three set blobs PlDW to
			// PlDY are ignored; otherwise they are loaded together.
			if (DbFlags.isVersionOne(cursor.getInt(9))) {
				progress.resetHintState();
			} else {
				setsRestored = progress.loadAllSets(cursor.getBlob(10), cursor.getBlob(11), cursor.getBlob(12));
			}
			// The selected digit is restored only when a marker started or the sets loaded;
			// otherwise PlDZ is ignored.
			if (markerRestored || setsRestored) {
				data.setSelectedDigit(cursor.getInt(13));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Within one transaction, deletes every row and inserts one row per ConfigSlot using a
	 * compiled 26-parameter statement. Only when the loop finishes is the transaction marked
	 * successful, so any exception rolls the table back to its previous rows. That exception is
	 * reported here and still propagates to the Future.
	 */
	private boolean replaceCells(List <RemoteConfig.ConfigSlot>  cells) {
		this.db.beginTransaction();
		boolean result = false;
		String query ;
		SQLiteStatement statement = null;
		try {
			this.db.delete(
					TABLE_NAME,
					null, null
					);
			query = "insert into " + TABLE_NAME
			+ " ("
			+ ColumnConstants.PlDA + ", "
			+ ColumnConstants.PlDB + ", "
			+ ColumnConstants.PlDC + ", "
			+ ColumnConstants.PlDD + ", "
			+ ColumnConstants.PlDE + ", "
			+ ColumnConstants.PlDF + ", "
			+ ColumnConstants.PlDG + ", "
			+ ColumnConstants.PlDH + ", "
			+ ColumnConstants.PlDI + ", "
			+ ColumnConstants.PlDJ + ", "
			+ ColumnConstants.PlDK + ", "
			+ ColumnConstants.PlDL + ", "
			+ ColumnConstants.PlDM + ", "
			+ ColumnConstants.PlDN + ", "
			+ ColumnConstants.PlDO + ", "
			+ ColumnConstants.PlDP + ", "
			+ ColumnConstants.PlDQ + ", "
			+ ColumnConstants.PlDR + " , "
			+ ColumnConstants.PlDS + " , "
			+ ColumnConstants.PlDT + " , "
			+ ColumnConstants.PlDU + " , "
			+ ColumnConstants.PlDV + " , "
			+ ColumnConstants.PlDW + " , "
			+ ColumnConstants.PlDX + " , "
			+ ColumnConstants.PlDY + " , "
			+ ColumnConstants.PlDZ + ""

			+ ")  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

			
			statement = this.db.compileStatement(query);
			for (RemoteConfig.ConfigSlot cellData : cells) {
				// Clears the previous slot's values so that no binding carries over between rows.
				statement.clearBindings();
				statement.bindLong	(   1, cellData.slotId);
				statement.bindLong	(   2, cellData.slotType);
				statement.bindLong	(   3, cellData.slotWidth);
				statement.bindLong	(   4, cellData.slotHeight);
				statement.bindLong	(   5, cellData.slotDepth);
				statement.bindLong  (   6, cellData.startTime);
				statement.bindLong	(   7, cellData.endTime);
				statement.bindLong	(   8, cellData.lastShown);
				statement.bindLong	(   9, cellData.minInterval);
				statement.bindLong	(  10, cellData.maxInterval);
				statement.bindLong	(  11, cellData.maxImpressions);
				statement.bindLong	(  12, cellData.weight);
				// bindBlob does not take a null array, so each null blob is bound with bindNull
				// instead.
				if (cellData.imageData != null) {
					statement.bindBlob  (  13, cellData.imageData);
				} else {
					statement.bindNull  (  13);
				}
				if (cellData.iconData != null) {
					statement.bindBlob  (  14, cellData.iconData);
				} else {
					statement.bindNull  (  14);
				}
				if (cellData.thumbData != null) {
					statement.bindBlob  (  15, cellData.thumbData);
				} else {
					statement.bindNull  (  15);
				}
				statement.bindLong	(  16, cellData.rowIndex);
				statement.bindLong	(  17, cellData.columnIndex);
				statement.bindLong	(  18, cellData.layerIndex);
				if (cellData.extraData != null) {
					statement.bindBlob  ( 19, cellData.extraData);
				} else {
					statement.bindNull  (  19);
				}
				statement.bindLong	( 20, cellData.extraCount);
				statement.bindLong  ( 21, cellData.extraTime);
				statement.bindLong  ( 22, cellData.extraFlags);
				if (cellData.previewData != null) {
					statement.bindBlob  ( 23, cellData.previewData);
				} else {
					statement.bindNull  (  23);
				}
				if (cellData.bannerData != null) {
					statement.bindBlob  ( 24, cellData.bannerData);
				} else {
					statement.bindNull  (  24);
				}
				if (cellData.bodyData != null) {
					statement.bindBlob  ( 25, cellData.bodyData);
				} else {
					statement.bindNull  (  25);
				}
				statement.bindLong  ( 26, cellData.sortOrder);
				statement.executeInsert();
			}

			// endTransaction in the finally block commits only when this call has been reached;
			// otherwise it rolls back.
			this.db.setTransactionSuccessful();
			result = true;			
		} finally {
			if (statement != null) statement.close();
			this.db.endTransaction();
			if (!result) {
				CrashlyticsLogger.reportThrowable(
					new MyException("PlayData renewData from cloud UnSuccess!!")
					);
			}
		}
		return result;
	}

	public static void ignore(int e) {
	}
    
    /**
     * Blocks until every task queued before this one and the fetch itself have run. A failure
     * inside the task arrives as an ExecutionException.
     */
    public List <RemoteConfig.ConfigSlot>  fetchCells(int stageID) throws InterruptedException, ExecutionException {
    	List <RemoteConfig.ConfigSlot>  list = this.executor.submit(new FetchCellsTask(this,stageID)).get();
    	return list;
    }

    /**
     * Catches everything and rethrows it unchanged through rethrowUnchecked, so
     * InterruptedException and ExecutionException leave this method without being declared.
     */
    public void fillCells( List <MapStage>  cells) {
		try {
			this.executor.submit(new FillCellsTask(this,cells)).get();
		} catch (Throwable e) {
	        throw rethrowUnchecked(e);//never reach
		} 
    }

    /**
     * Blocks for the result; a null from a collected owner becomes 0 after being reported.
     */
    public int getTryingStageId() throws InterruptedException, ExecutionException {
		Integer result = this.executor.submit(new GetTryingStageIdTask(this)).get();
		if (result == null) {
			CrashlyticsLogger.reportThrowable(new MyException("PlayData.getTryingStageID null"));
			result = 0;
		}
		return result;
    }
   
    /**
     * Returns false, after reporting, for any exception from the wait, including one thrown by
     * replaceCells.
     */
    public boolean renewCells( List <RemoteConfig.ConfigSlot>  cells) {
    	Future<Boolean> future = this.executor.submit(new ReplaceCellsTask(this,cells));
    	try {
    		return future.get().booleanValue();
    	} catch (Exception e) {
    		CrashlyticsLogger.reportThrowable(e);
    		return false;
		}
    }
     
	/**
	 * Package-private and blocking; checked exceptions from the wait are wrapped in
	 * RuntimeException.
	 */
	void loadCellData(MapStage cell, GameEngine progress, GridBoardView data) {
    	Future<Void> future = this.executor.submit(new LoadCellDataTask(this,cell , progress , data));
    	try {
			future.get();
		} catch (InterruptedException | ExecutionException e) {
	    	throw new RuntimeException(e);
		}
    }

	/**
	 * Resets the in-memory board, engine and the shared pencilmark flag on the calling thread. It
	 * touches neither the database nor the executor.
	 */
	void clearCellData(GameEngine progress, GridBoardView data) {
		data.setUserDigits(null);
		data.setStates(null);
		progress.setHistory(null);
		progress.setHistoryIndex(0);
		progress.setHintTechnique(GameConstants.PendingState.NONE);
		ItemKind.AUTO_PENCILMARK.used = false;
	}

	/**
	 * Routes all of this class's log lines to Crashlytics at INFO level under the PlayData tag.
	 */
	private static void logInfo(String text) {
		CrashlyticsLogger.logWithPriority( LogLevel.INFO, "PlayData", text);
	}

	/**
	 * Synchronized because it refills the shared values object. It enqueues an UpdateTask, so it
	 * only takes effect when a row already exists for cell.levelIndex, for example one created by
	 * saveStageDataAtGameStart. Otherwise the failure is reported and the write is dropped.
	 */
	synchronized void saveCellData(
			MapStage cell ,
			GameEngine progress ,
			GridBoardView data
			) {
		// matches("main") means the whole thread name equals main, so the log line is written only
		// for calls from any other thread.
		if ( ! Thread.currentThread().getName().matches("main") ) {
	    	logInfo("PlayData.saveCellData"
			+" (stageNo="+cell.iconIndex
			+"|try="+cell.playCount
			+"|puzNo="+cell.puzzleNo
			+") "
			+Thread.currentThread()
			);
		}
		this.values.clear();
		this.values.put(ColumnConstants.PlDM, data.getUserDigits());
		this.values.put(ColumnConstants.PlDN, data.getStateBytes());
		this.values.put(ColumnConstants.PlDO, progress.getHistoryBytes());
		this.values.put(ColumnConstants.PlDP, progress.getHistoryIndex());
		this.values.put(ColumnConstants.PlDQ, progress.getHintTechnique().ordinal());
		this.values.put(ColumnConstants.PlDG, cell.elapsedTime);
		this.values.put(ColumnConstants.PlDI, cell.rank1);
		this.values.put(ColumnConstants.PlDJ, cell.rank2);
		this.values.put(ColumnConstants.PlDK, cell.rank3);
		this.values.put(ColumnConstants.PlDL, cell.rank4);
		byte[] drawnDigits = data.getConflictBytes();
		// A null conflict array is stored as an explicit NULL, which readCellData skips.
		if (drawnDigits == null) {
			this.values.putNull(ColumnConstants.PlDS);
		} else {
			this.values.put(ColumnConstants.PlDS, drawnDigits);
		}
		this.values.put(ColumnConstants.PlDT, GameConstants.MarkerLevel.toIndex(data.getMarker()));
		this.values.put(ColumnConstants.PlDU, data.getElapsedTime());
		// Stores true when the pending set is empty; readCellData then resets hint state instead
		// of loading the three sets.
		this.values.put(ColumnConstants.PlDV, DbFlags.booleanToInt(progress.isPendingSetEmpty()));
		this.values.put(ColumnConstants.PlDW, progress.getConfirmedSet());
		this.values.put(ColumnConstants.PlDX, progress.getMarkedSet());
		this.values.put(ColumnConstants.PlDY, progress.getPendingSet());
		this.values.put(ColumnConstants.PlDZ, data.getSelectedDigit());
		this.executor.execute(
				new UpdateTask(
						this.db,
						this.values ,
						cell.levelIndex
						)
				);
	}

	/**
	 * Marks a stage as cleared. It changes the MapStage itself (puzzle 0, unlocked, elapsed 0),
	 * then writes a row with the in-progress columns reset to their schema defaults. With record
	 * true it only updates an existing row; otherwise it inserts the row when missing.
	 */
	public synchronized void saveClearedStageData(MapStage stage, boolean record) {
    	logInfo("PlayData.saveClearedStageData"
		+" (stageNo="+stage.iconIndex
		+"|try="+stage.playCount
		+"|puzNo="+stage.puzzleNo
		+") "
		+Thread.currentThread()
		);
		stage.puzzleNo = 0;
		stage.unlocked = true;
		stage.elapsedTime = 0;
		this.values.clear();
		this.values.put(ColumnConstants.PlDC, stage.puzzleNo);
		this.values.put(ColumnConstants.PlDD, DbFlags.booleanToInt(stage.unlocked));
		this.values.put(ColumnConstants.PlDE, GameConstants.StarRating.toIndex(stage.status));
		this.values.put(ColumnConstants.PlDF, stage.bestTime);
		this.values.put(ColumnConstants.PlDG, stage.elapsedTime);
		this.values.putNull(ColumnConstants.PlDM);
		this.values.putNull(ColumnConstants.PlDN);
		this.values.putNull(ColumnConstants.PlDO);
		this.values.put(ColumnConstants.PlDP, 0);
		this.values.put(ColumnConstants.PlDQ, 0);
		this.values.put(ColumnConstants.PlDR, DbFlags.booleanToInt(false));
		this.values.put(ColumnConstants.PlDI, 0);
		this.values.put(ColumnConstants.PlDJ, 0);
		this.values.put(ColumnConstants.PlDK, 0);
		this.values.put(ColumnConstants.PlDL, 0);
		this.values.putNull(ColumnConstants.PlDS);
		this.values.put(ColumnConstants.PlDT, GameConstants.MarkerLevel.toIndex(GameConstants.MarkerLevel.NO_MARKER));
		this.values.put(ColumnConstants.PlDU, Long.MAX_VALUE);
		this.values.put(ColumnConstants.PlDV, DbFlags.booleanToInt(false));
		this.values.putNull(ColumnConstants.PlDW);
		this.values.putNull(ColumnConstants.PlDX);
		this.values.putNull(ColumnConstants.PlDY);
		this.values.put(ColumnConstants.PlDZ, 0);
		if (record) {
			this.executor.execute( new UpdateTask(
						this.db,
						this.values ,
						stage.levelIndex
						)
					);
		} else {
			this.executor.execute(
					new InsertOrUpdateTask(
							this.db,
							this.values ,
							stage.levelIndex
							)
					);
		}
		// Reads the shared values after the task has taken its own copy. Under the lock they still
		// hold what was put above, where PlDG is 0 and PlDM is NULL.
		if ( this.values.getAsInteger(ColumnConstants.PlDG)!=0
				|| this.values.get(ColumnConstants.PlDM)!=null) {
			CrashlyticsLogger.reportThrowable(
					new MyException("PlayData.saveClearedStageData error!!!!!")
					);
		}
	}

	/**
	 * Uses insert-or-update, so the first start of a stage creates its row, which the later
	 * update-only saves rely on.
	 */
	synchronized void saveStageDataAtGameStart(MapStage cell) {
    	logInfo("PlayData.saveStageDataAtGameStart"
		+" (stageNo="+cell.iconIndex
		+"|try="+cell.playCount
		+"|puzNo="+cell.puzzleNo
		+") "
		);
		this.values.clear();
		this.values.put(ColumnConstants.PlDB, cell.playCount);
		this.values.put(ColumnConstants.PlDC, cell.puzzleNo);
		this.values.put(ColumnConstants.PlDD, DbFlags.booleanToInt(cell.unlocked));
		this.values.put(ColumnConstants.PlDG, cell.elapsedTime);
		this.values.put(ColumnConstants.PlDH, cell.duration);
		this.values.put(ColumnConstants.PlDI, cell.rank1);
		this.values.put(ColumnConstants.PlDJ, cell.rank2);
		this.values.put(ColumnConstants.PlDK, cell.rank3);
		this.values.put(ColumnConstants.PlDL, cell.rank4);
		this.executor.execute(
				new InsertOrUpdateTask(
						this.db,
						this.values ,
						cell.levelIndex
						)
				);
	}

	/**
	 * Sets the flag on the MapStage before saving, so memory and the queued write agree. Only the
	 * PlDD column is written.
	 */
	synchronized void saveStageFlag(MapStage cell , boolean unlock) {
    	cell.unlocked = unlock;
		this.values.clear();
		this.values.put(ColumnConstants.PlDD, DbFlags.booleanToInt(cell.unlocked));
		this.executor.execute(
				new UpdateTask(
						this.db,
						this.values ,
						cell.levelIndex
						)
				);
	}

	/**
	 * Saves the shared ItemKind flag as it stands at call time into PlDR for this stage only.
	 */
	synchronized void saveAutoPencilmark(MapStage cell) {
		this.values.clear();
		this.values.put(ColumnConstants.PlDR, DbFlags.booleanToInt(ItemKind.AUTO_PENCILMARK.used));
		this.executor.execute(
				new UpdateTask(
					this.db,
					this.values ,
					cell.levelIndex
					)
				);
	}

	/**
	 * Writes only PlDH, the cell's duration, leaving every other column as stored.
	 */
	synchronized void saveCellTimestamp(MapStage cell) {
		this.values.clear();
		this.values.put(ColumnConstants.PlDH, cell.duration);
		this.executor.execute(
				new UpdateTask(
						this.db,
						this.values ,
						cell.levelIndex
						)
				);
	}
   
	/**
	 * Scratch row shared by every save method and guarded by their synchronized modifier. Each
	 * task copies it before it can be cleared again.
	 */
	private final ContentValues   values = new ContentValues();
	/**
	 * Passed into the write tasks. All statements in this class run on the executor thread rather
	 * than on the thread of the caller.
	 */
	private final SQLiteDatabase  db;
	
	/**
	 * Single worker thread, which gives every read and write one queue and one order.
	 */
	private final ExecutorService executor;
	
	private final static String TABLE_NAME         = "playData_Tbl"; 
	/**
	 * Must equal the target version of Upgrade1To2Migration so that version-1 files are upgraded
	 * on open.
	 */
	private final static int    DATABASE_VERSION   = 2; 
	private final static String DATABASE_NAME      = "playData.db"; 									

	/**
	 * Column names used in every statement. Their order in each SELECT list fixes the cursor
	 * indexes that the reading methods use.
	 */
	private final static class ColumnConstants {
		final static String PlDA = "PlDA";
		final static String PlDB = "PlDB";
		final static String PlDC = "PlDC";
		final static String PlDD = "PlDD";
		final static String PlDE = "PlDE";
		final static String PlDF = "PlDF";
		final static String PlDG = "PlDG";
		final static String PlDH = "PlDH";
		final static String PlDI = "PlDI";
		final static String PlDJ = "PlDJ";
		final static String PlDK = "PlDK";
		final static String PlDL = "PlDL";
		final static String PlDM = "PlDM";
		final static String PlDN = "PlDN";
		final static String PlDO = "PlDO";
		final static String PlDP = "PlDP";
		final static String PlDQ = "PlDQ";
		final static String PlDR = "PlDR";
		final static String PlDS = "PlDS";
		final static String PlDT = "PlDT";
		final static String PlDU = "PlDU";
		final static String PlDV = "PlDV";
		final static String PlDW = "PlDW";
		final static String PlDX = "PlDX";
		final static String PlDY = "PlDY";
		final static String PlDZ = "PlDZ";
		private ColumnConstants() {
			// private constructor
		}
	}

	/**
	 * Throws any Throwable as an unchecked one: T is inferred as RuntimeException at the call
	 * site, so the compiler asks for no throws clause. The method never returns normally, and its
	 * return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ignored) throws T {
		throw (T) ignored;
	}

}
