/*
 * Loads the stages of one puzzle map world from a bundled per-world SQLite database, plus tutorial
 * stages from a separate tutorial database. It keeps them in an ordered, linked list and tracks
 * two stages: currentStage, the stage the player is trying, and worldStage, the frontier of the
 * shown world. The constructor loads tutorial stages first, then searches the world databases for
 * the saved trying stage id, loads that world and resets statuses around the trying stage. Later
 * rebuilds and world lookups run on a single-thread executor while the caller blocks on the
 * result. Star counts, the puzzle id set and the random replay pick all read stageList.
 */
package app.game.menu;

import app.codes.IndexedCode;
import app.codes.World;
import app.database.DatabaseHelper;
import app.debug.DebugFlags;
import app.settings.DebugSettings;
import app.game.GameConstants;
import logging.LogLevel;
import app.tutorial.PlayData;
import app.util.AppUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;
import com.talderix.opengl.Coordinate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MapData {
	
	/**
	 * Stages of the loaded world in ascending ordinal_id order, each linked to the next one. The
	 * last entry is the world's end stage. loadStageData clears and refills it, so any reference
	 * held across a rebuild sees the new world.
	 */
	public final List<MapStage> stageList;
	/**
	 * Tutorial stages from every world. When loadStageData meets a TUTORIAL row it reuses the
	 * instance from this list, so the same object is then held by both lists.
	 */
	final List<MapStage> tutorialStageList;
	
	/**
	 * In buildStageList this is the first stage still NOT_YET, or the last stage if there is none.
	 * In the constructor it is the trying stage.
	 */
	public MapStage worldStage;
	/**
	 * Only the constructor, advanceStage and initStageStates assign this. buildStageList reads it
	 * in its log line.
	 */
	public MapStage currentStage;
	
	/**
	 * Tutorial stages must load before world stages because loadStageData looks tutorial rows up
	 * in tutorialStageList. Example: statuses HIGH, LOW, NOT_YET, MID give the third stage as
	 * worldStage, and the fourth is reset to NOT_YET. Synchronized with the save and advance
	 * methods because it replaces stageList's contents.
	 */
	private synchronized void buildStageList(World world) {
		
		// Stays true until the first NOT_YET stage is met. Every stage after that one is forced
		// back to NOT_YET.
		boolean findStage = true;
		
		final PlayData playData = App.getInstanceOrThrow().getPlayData();
		
		loadTutorialStages(playData);
		loadStageData(world, playData);
		
		final List<MapStage> list = this.stageList;
		// Default frontier when no stage is NOT_YET. An empty world list makes get(-1) throw here.
		this.worldStage = (MapStage) list.get(list.size() - 1);

		for (Object o : stageList) {

			MapStage stage = (MapStage) o;

			if (findStage) {
				if (stage.status == GameConstants.StarRating.NOT_YET) {
					this.worldStage = stage;
					findStage = false;
				}
			} else {
				stage.status = GameConstants.StarRating.NOT_YET;
			}

			// The lock test runs after any reset, so only lock stages before the frontier keep a
			// rating other than NOT_YET and get marked.
			GameConstants.StageType stageType = stage.stageType;
			if ((stageType == GameConstants.StageType.EPISODE_LOCK || stageType == GameConstants.StageType.WORLD_LOCK)
					&& stage.status != GameConstants.StarRating.NOT_YET) {
				stage.markLocked();
			}
		}
		
		CrashlyticsLogger.logVerbose("MapData.buildStageList world:" + world + "|tryStageOfAll.stageNo:" + this.currentStage.iconIndex + "|tryStageInThisWold.stageNo:" + this.worldStage.iconIndex);
		
		if (DebugSettings.getInstance().isEnabled())
			initStageStates();
	}
	
	/**
	 * Opens the world's database, builds one MapStage per row in ordinal_id order, links each
	 * stage to its successor and hands the list to playData. The cursor and database close in
	 * finally even when reading throws.
	 */
	private void loadStageData(final World world, PlayData playData) {
		
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		
		try {
			// Locale.US keeps the digits ASCII, and %03d pads to three places. World number 7
			// gives "map007.db", read from "sqlite/map007.db".
			String worldString = String.format(Locale.US, "%03d", world.number);
			String mapDataBaseName = "map" + worldString + ".db";
			String mapDataFileName = "sqlite/map" + worldString + ".db";
			// findWorldOfStage and loadTutorialStages pass this same version to DatabaseHelper.
			int version = 3014;
			
			DatabaseHelper databaseHelper = new DatabaseHelper(App.getInstanceOrThrow(), mapDataBaseName,
					version, mapDataFileName);
			sqLiteDatabase = databaseHelper.getReadableDatabase();
			logInfo("MapData DB path:" + sqLiteDatabase.getPath() + " version:" + sqLiteDatabase.getVersion());
			
			// The reads below follow this column order exactly. Here stageType is the sixth column
			// and there is no world column, unlike the tutorial query.
			String s = String.format("SELECT %s FROM %s ORDER BY %s ASC",
					"ordinal_id , stageNo , episode , x , y , stageType , gameType , difficulty , pendingModeValid , numLockAble , autoPencilmarkAble , checkMistakeAble , markerModeValid , techniqueHintAble , clearTime , conformityFactor , conformityFactorDepth",
					"stageData_Tbl",
					"ordinal_id");
			
			// Cleared before querying so a rebuild replaces the previous world. If the query
			// throws, the list stays empty.
			stageList.clear();
			
			cursor = sqLiteDatabase.rawQuery(s, null);
			
			while (cursor.moveToNext()) {
				// Each read advances the column counter. A new select column needs its read
				// inserted at the matching position.
				int column = 0;
				int stageID = cursor.getInt(column++);
				int stageNumber = cursor.getInt(column++);
				IndexedCode episode = IndexedCode.fromIndex(cursor.getInt(column++));
				// The row's x and y are a centre point for a 100-unit box. x=200, y=300 gives
				// (150, 350, 250, 250).
				float left = cursor.getInt(column++) - 50f;
				float top = cursor.getInt(column++) + 50f;
				Coordinate position = new Coordinate(left, top, left + 100f, top - 100f);
				GameConstants.StageType stageType = GameConstants.StageType.fromIndex(cursor.getInt(column++));
				final GameConstants.Pattern2 pattern;
				final GameConstants.Technique hintLimit;
				
				// The last row's type is overridden whatever the database holds. It becomes
				// UNDER_CONSTRUCTION in the last playable world, otherwise WORLD_LOCK. isLast does
				// not move the cursor, so the later reads are unaffected.
				if (cursor.isLast()) {
					stageType = world.isLastPlayable() ? GameConstants.StageType.UNDER_CONSTRUCTION
							: GameConstants.StageType.WORLD_LOCK;
				}
				
				pattern = GameConstants.Pattern2.fromIndex(cursor.getInt(column++));
				hintLimit = GameConstants.Technique.fromIndex(cursor.getInt(column++));
				
				GameConstants.PendingState pendingState = GameConstants.PendingState.fromIndex(cursor.getInt(column++));
				// An unknown index that maps to null falls back to NONE.
				if (pendingState == null)
					pendingState = GameConstants.PendingState.NONE;
				
				boolean numLockAble = cursor.getInt(column++) == 1;
				boolean autoPencilmarkAble = cursor.getInt(column++) == 1;
				boolean checkMistakeAble = cursor.getInt(column++) == 1;
				final GameConstants.MarkerLevel markerModeLimit = GameConstants.MarkerLevel.fromIndex(
						cursor.getInt(column++));// 12
				boolean techniqueHintAble = cursor.getInt(column++) == 1;

				final long clearTimeWhenLevelTest = cursor.getLong(column++);// 14
				final int conformityFactor = cursor.getInt(column++);// 15
				final int conformityFactorDepth = cursor.getInt(column++);

				final MapStage stage;
				// A tutorial row reuses the tutorialStageList stage whose levelIndex equals this
				// row's ordinal_id, so its freshly read columns are dropped. Without a match a new
				// stage is built anyway. The mismatch then crashes debug builds or is only
				// reported otherwise.
				if (stageType == GameConstants.StageType.TUTORIAL) {
					
					MapStage tutorialMapStage = null;
					
					for (Object o : tutorialStageList) {
						if (stageID == ((MapStage) o).levelIndex) {
							tutorialMapStage = (MapStage) o;
							break;
						}
					}
					
					if (tutorialMapStage == null) {
						stage = new MapStage(position, stageID, stageNumber, world, episode, stageType, pattern, hintLimit, pendingState, numLockAble, autoPencilmarkAble, checkMistakeAble, markerModeLimit, techniqueHintAble, clearTimeWhenLevelTest, conformityFactor, conformityFactorDepth);
						Throwable throwable = new IllegalStateException("MapData tutorialStageList does not match allStageList stageNo:" + stageNumber);
						
						if (DebugFlags.enabled) {
							//Debug時はクラッシュさせる
							throw new RuntimeException(throwable);
						} else {
							CrashlyticsLogger.reportThrowable(throwable);
						}
					} else {
						stage = tutorialMapStage;
					}
				} else {
					stage = new MapStage(position, stageID, stageNumber, world, episode, stageType, pattern, hintLimit, pendingState, numLockAble, autoPencilmarkAble, checkMistakeAble, markerModeLimit, techniqueHintAble, clearTimeWhenLevelTest, conformityFactor, conformityFactorDepth);
				}
				
				stageList.add(stage);
			}
			
			// When there are zero or one stages, n - 1 stops the loop before it starts. The last
			// stage gets no successor.
			for (int j = 0, n = this.stageList.size(); j < n - 1; j++)
				((MapStage) stageList.get(j)).linkTo((MapStage) stageList.get(j + 1));
			
			// Runs after linking, with the complete world list.
			playData.fillCells(this.stageList);
		} finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
	}

	/**
	 * Asks each world's database in World.values() order whether it has a row with this
	 * ordinal_id, and returns the first world that does. Each database closes in finally before
	 * the next opens, even on the early return. With no match anywhere, the miss is reported and
	 * the first world is returned.
	 */
	private World findWorldOfStage(int tryingStageId){
		for (World w : World.values()) {

			SQLiteDatabase sqLiteDatabase = null;
			Cursor cursor = null;

			try {
				String wString = String.format(Locale.US, "%03d", w.number);
				String mapDataBaseName = "map" + wString + ".db";
				String mapDataFileName = "sqlite/map" + wString + ".db";
				int version = 3014;

				DatabaseHelper databaseHelper = new DatabaseHelper(App.getInstanceOrThrow(), mapDataBaseName,
						version, mapDataFileName);
				sqLiteDatabase = databaseHelper.getReadableDatabase();
				logInfo("MapData DB path:" + sqLiteDatabase.getPath() + " version:" + sqLiteDatabase.getVersion());

				// The id is formatted straight into the SQL as an integer. COUNT(*) always yields
				// exactly one row, so moveToLast lands on it.
				String s = String.format("SELECT COUNT(*) FROM %s WHERE %s = %s",
						"stageData_Tbl",
						"ordinal_id",
						tryingStageId);

				cursor = sqLiteDatabase.rawQuery(s, null);
				cursor.moveToLast();

				long count = cursor.getLong(0);

				if (count > 0) return w;

			} finally {
				if (cursor != null) cursor.close();
				if (sqLiteDatabase != null) sqLiteDatabase.close();
			}
		}

		CrashlyticsLogger.reportThrowable(new MyException("MapData DB does Not exist tryingStageID:" + tryingStageId));
		return World.values()[0];
	}
	
	/**
	 * Reads only the rows whose stageType equals TUTORIAL's index. Each row carries its own world
	 * column because tutorial stages span worlds. stageType is not selected, so the column
	 * sequence differs from loadStageData's, though both read 17 columns.
	 */
	private void loadTutorialStages(PlayData playData) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;

		try {
			String mapDataBaseName = "mapTutorial.db";
			String mapDataFileName = "sqlite/mapTutorial.db";
			int version = 3014;
			
			DatabaseHelper databaseHelper = new DatabaseHelper(App.getInstanceOrThrow(), mapDataBaseName,
					version, mapDataFileName);
			sqLiteDatabase = databaseHelper.getReadableDatabase();
			logInfo("MapData DB path:" + sqLiteDatabase.getPath() + " version:" + sqLiteDatabase.getVersion());
			
			String whereClause = String.format("SELECT %s FROM %s WHERE %s = %s ORDER BY %s ASC",
					"ordinal_id , stageNo , world , episode , x , y , gameType , difficulty , pendingModeValid , numLockAble , autoPencilmarkAble , checkMistakeAble , markerModeValid , techniqueHintAble , clearTime , conformityFactor , conformityFactorDepth",
					"stageData_Tbl",
					"stageType",
					GameConstants.StageType.toIndex(GameConstants.StageType.TUTORIAL),
					"ordinal_id");
			
			// Cleared so repeated loads don't duplicate stages. The old instances are dropped, so
			// a stageList built earlier does not share the new ones.
			tutorialStageList.clear();
			
			cursor = sqLiteDatabase.rawQuery(whereClause, null);
			
			while (cursor.moveToNext()) {
				
				int column = 0;
				int stageID = cursor.getInt(column++);// 0
				int stageNumber = cursor.getInt(column++);// 1
				final World world = World.fromNumber(cursor.getInt(column++));// 2

				IndexedCode episode = IndexedCode.fromIndex(cursor.getInt(column++));// 3
				float left = cursor.getInt(column++) - 50f;// 4
				float top = cursor.getInt(column++) + 50f;// 5
				Coordinate position = new Coordinate(left, top, left + 100f, top - 100f);
				final GameConstants.Pattern2 pattern;// 6
				final GameConstants.Technique hintLimit;// 7
				
				pattern = GameConstants.Pattern2.fromIndex(cursor.getInt(column++));
				hintLimit = GameConstants.Technique.fromIndex(cursor.getInt(column++));
				
				GameConstants.PendingState pendingState = GameConstants.PendingState.fromIndex(cursor.getInt(column++));// 8 GameConstants.PendingState
				if (pendingState == null)
					pendingState = GameConstants.PendingState.NONE;
				
				boolean numLockAble = cursor.getInt(column++) == 1;// 9
				boolean autoPencilmarkAble = cursor.getInt(column++) == 1;// 10
				boolean checkMistakeAble = cursor.getInt(column++) == 1;// 11
				final GameConstants.MarkerLevel markerModeLimit = GameConstants.MarkerLevel.fromIndex(cursor.getInt(column++));// 12
				boolean techniqueHintAble = cursor.getInt(column++) == 1;// 13
				final long clearTimeWhenLevelTest = cursor.getLong(column++);// 14
				final int conformityFactor = cursor.getInt(column++);// 15
				final int conformityFactorDepth = cursor.getInt(column++);// 16
				
				MapStage mapStage = new MapStage(position, stageID, stageNumber, world, episode, GameConstants.StageType.TUTORIAL,
						pattern, hintLimit, pendingState, numLockAble, autoPencilmarkAble,
						checkMistakeAble, markerModeLimit, techniqueHintAble, clearTimeWhenLevelTest,
						conformityFactor, conformityFactorDepth);
				
				tutorialStageList.add(mapStage);
			}

			// Filled before any world load, so a world list that reuses these stages gets them
			// already filled.
			playData.fillCells(tutorialStageList);

		} finally {
			if (cursor != null) cursor.close();
			if (sqLiteDatabase != null) sqLiteDatabase.close();
		}
	}
	
	/**
	 * Adapts buildStageList to Callable<Void>; the null return is the only possible Void value.
	 */
	private static Void runBuildStageList(MapData mapData, World world) {
		mapData.buildStageList(world);
		return null;
	}
	
	/**
	 * Resolves the saved trying stage id to a world. This is the task run by getWorldOfSave.
	 */
	private static World queryWorldOfSave(PlayData playData, MapData mapData) throws InterruptedException, ExecutionException {
		return mapData.findWorldOfStage(playData.getTryingStageId());
	}
	
	/**
	 * All of this class's info logs go out under the "MapData" tag.
	 */
	private static void logInfo(String message) {
		CrashlyticsLogger.logWithPriority(LogLevel.INFO, "MapData", message);
	}
	
	/**
	 * Loads the world that holds the saved trying stage. Stages before it keep their status, with
	 * episode and world locks marked locked. That stage and every stage after it are reset to NOT_YET. The
	 * trying stage becomes both the current and world stage.
	 */
	public MapData(PlayData playData) throws InterruptedException, ExecutionException {
		
		// Both lists must exist before the load methods clear and fill them.
		stageList = new ArrayList<>();
		tutorialStageList = new ArrayList<>();
		long timeNs = System.nanoTime();
		logInfo("MapData constructor start");
		
		// Must precede loadStageData so tutorial rows in the world can reuse these instances.
		loadTutorialStages(playData);

		int tryingStageId = playData.getTryingStageId();
		World world = findWorldOfStage(tryingStageId);
		loadStageData(world, playData);

		// Example: with stages 101 to 110 and trying id 105, stages 101 to 104 keep their ratings
		// and their locks are marked. Stages 105 to 110 are reset, and 105 becomes both current
		// and world stage.
		for (Object stageObject : stageList) {

			MapStage stage = (MapStage) stageObject;

			//既存のステージの初期化
			if (stage.levelIndex < tryingStageId) {
				if (stage.stageType == GameConstants.StageType.EPISODE_LOCK || stage.stageType == GameConstants.StageType.WORLD_LOCK) {
					stage.markLocked();
				}
			}

			//以降のステージを再初期化
			else {
				stage.status = GameConstants.StarRating.NOT_YET;
				if (stage.levelIndex == tryingStageId) {
					this.worldStage = stage;
					this.currentStage = stage;
				}
			}
		}

		// currentStage is set only when an id matches exactly; without a match the last stage of
		// the world is taken.
		if( this.currentStage == null ) {
			CrashlyticsLogger.reportThrowable(new MyException("MapData DB id does Not match. " + tryingStageId) );
			this.currentStage = this.worldStage = stageList.get(stageList.size() - 1);
		}

		// Debug settings override everything above, including currentStage and worldStage.
		if (DebugSettings.getInstance().isEnabled())
			initStageStates();

		// Elapsed nanoseconds over 1,000,000 give milliseconds. 42,500,000 ns logs as 42ms.
		logInfo("MapData.constructor END:" + ((System.nanoTime() - timeNs) / 1000000L) + "ms /" + world);
		
	}
	
	/**
	 * Runs buildStageList on a fresh single-thread executor and blocks until it finishes, so the
	 * caller sees the rebuilt list on return. Interruption and task failures are rethrown wrapped
	 * in RuntimeException. The executor is shut down on every path.
	 */
	public void rebuildStageList(final World world) {
		
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Callable<Void> job = () -> runBuildStageList(MapData.this, world);
		Future<Void> future = executorService.submit(job);
		
		try {
			future.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException(e);
		} finally {
			executorService.shutdown();
		}
	}
	
	/**
	 * Sums status.index over stages whose episode is this same instance. Three matching stages
	 * with indexes 3, 2 and 0 give 5.
	 */
	public int countStarsByEpisode(IndexedCode episode) {
		int stars = 0;
		
		for (Object o : stageList) {
			MapStage stage = (MapStage) o;
			if (stage.episode != episode) continue;
			stars += stage.status.index;
		}
		
		return stars;
	}
	
	/**
	 * Same sum over every stage in the loaded world.
	 */
	public int countAllStars() {
		int stars = 0;
		
		for (Object o : stageList) {
			MapStage stage = (MapStage) o;
			stars += stage.status.index;
		}
		return stars;
	}
	
	/**
	 * A HashSet, so stages sharing a puzzleNo contribute it once.
	 */
	public Set<Integer> getStageIdSet() {
		
		Set<Integer> stageIdSet = new HashSet<>();
		
		for (Object o : stageList) {
			MapStage stage = (MapStage) o;
			// Stages whose puzzleNo is 0 are left out of the set.
			if (stage.puzzleNo != 0) {
				stageIdSet.add(stage.puzzleNo);
			}
		}
		
		return stageIdSet;
	}
	
	/**
	 * Looks only at GAME stages before the first stage at the same level as tryingStage, or at
	 * every stage if there is none. LOW-rated stages are preferred and picked uniformly at random.
	 * MID-rated stages are used only when no LOW stage exists. With neither, null is returned.
	 */
	public MapStage findRandomPlayableStage(MapStage tryingStage) {
		
		List<MapStage> list = new ArrayList<>();
		
		for (Object o : stageList) {
			MapStage stage = (MapStage) o;
			if (tryingStage.isSameLevel(stage)) {
				break; // tryingStageより後ろのステージは入れない
			}
			if (stage.status == GameConstants.StarRating.LOW && stage.stageType == GameConstants.StageType.GAME) {
				list.add(stage);
			}
		}
		
		int size = list.size();
		if (size > 0) {
			return (MapStage) list.get(AppUtils.random.nextInt(size));
		}
		
		// list is still empty here, because this pass runs only when the LOW pass found nothing.
		for (Object o : stageList) {
			MapStage stage = (MapStage) o;
			if (tryingStage.isSameLevel(stage)) {
				break;
			}
			if (stage.status == GameConstants.StarRating.MID && stage.stageType == GameConstants.StageType.GAME) {
				list.add(stage);
			}
		}
		
		size = list.size();
		
		return size > 0 ? (MapStage) list.get(AppUtils.random.nextInt(size)) : null;
	}
	
	/**
	 * Blocks until the lookup finishes on a single-thread executor. A failure in the task surfaces
	 * as ExecutionException, and the executor is shut down either way.
	 */
	public World getWorldOfSave(PlayData playData) throws InterruptedException, ExecutionException {
		
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		Callable<World> task = () -> queryWorldOfSave(playData, MapData.this);
		Future<World> future = executorService.submit(task);
		World world;
		try {
			world = future.get();
		} finally {
			executorService.shutdown();
		}
		
		return world;
	}
	
	/**
	 * "Unlock now" is offered only for the lock stage the player has reached.
	 */
	public boolean isCancelEnabled(MapStage lockStage) {
		return lockStage.isSameLevel(this.currentStage);
	}

	/**
	 * Runs the full search, including a random pick, and keeps only whether it found anything.
	 */
	public boolean hasPlayableStage(MapStage tryingStage) {
		return findRandomPlayableStage(tryingStage) != null;
	}
	
	/**
	 * Passes currentStage's levelIndex to PlayData.ignore.
	 */
	public synchronized void saveCurrentStage() {
		PlayData.ignore(this.currentStage.levelIndex);
	}
	
	/**
	 * Passes the id one past currentStage's levelIndex.
	 */
	public synchronized void saveNextStage() {
		PlayData.ignore(this.currentStage.levelIndex + 1);
	}
	
	/**
	 * The world's last stage is cleared: the trying stage is the next id, the first stage of the
	 * next world, whose map is loaded. With no further world the map stays where it is.
	 */
	public synchronized void advanceStage() {
		saveNextStage();
		// The lookup scans the world databases. A miss returns the first world, which the check
		// below then treats like the same world.
		World next = findWorldOfStage(this.currentStage.levelIndex + 1);
		// Reloads only when id + 1 lies in a higher-numbered world. Otherwise currentStage is left
		// unchanged. Example: current world 2 and id + 1 found in world 3 rebuilds world 3 and
		// moves currentStage to its frontier.
		if (next.number <= this.currentStage.world.number) return;
		buildStageList(next);
		this.currentStage = this.worldStage;
	}

	/**
	 * The trying stage has moved on to the next stage of this world: as on loading, the lock
	 * stages passed on the way are marked locked.
	 */
	public synchronized void advanceWorld() {
		saveCurrentStage();
		// Marks episode and world locks that come before currentStage. Stages at or after it are
		// not touched.
		for (MapStage stage : stageList) {
			if (stage.isBefore(this.currentStage) && (stage.stageType == GameConstants.StageType.EPISODE_LOCK
					|| stage.stageType == GameConstants.StageType.WORLD_LOCK)) {
				stage.markLocked();
			}
		}
	}

	/**
	 * Debug override that points both current and world stage at the last stage. Episode locks
	 * become HIGH, locked and linked on all three sides, and world locks are left as they are.
	 * Every other stage still NOT_YET gets a best time, HIGH and all three links, while
	 * already-rated stages keep their rating.
	 */
	void initStageStates() {

		// 全ステージを HIGH に設定する
		this.currentStage = (MapStage) stageList.get(stageList.size() - 1);
		this.worldStage = this.currentStage;

		for (Object stageObject : stageList) {

			MapStage stage = (MapStage) stageObject;

			switch (stage.stageType) {
				case EPISODE_LOCK:
					stage.status = GameConstants.StarRating.HIGH;
					stage.markLocked();

					stage.markTopLink();
					stage.markMiddleLink();
					stage.markBottomLink();
					break;

				case WORLD_LOCK:
					// do nothing
					break;
					
				default:
					if (stage.status == GameConstants.StarRating.NOT_YET) {
						stage.bestTime = 259200000L;
						stage.status = GameConstants.StarRating.HIGH;

						stage.markTopLink();
						stage.markMiddleLink();
						stage.markBottomLink();
					}
			}
		}
	}
}
