package app.game.menu;

import android.content.Context;

import app.codes.IndexedCode;
import app.codes.World;
import app.game.GameConstants;

import com.talderix.nyanberplace.core.App;
import com.talderix.opengl.Coordinate;

/**
 * One stage of a world map: the fixed data read from the map database (MapData) and the progress
 * kept for it in playData.db (PlayData).
 */
public final class MapStage {

    /** Stars a lock stage costs to open; 0 for playable stages. */
    public enum Style {
        NONE(0),
        EPISODE(9),
        WORLD(18);

        public final int cost;

        Style(int cost) {
            this.cost = cost;
        }

        /**
         * Only EPISODE_LOCK and WORLD_LOCK cost stars. Every other stage type maps to NONE.
         */
        static Style of(GameConstants.StageType stageType) {
            switch (stageType) {
                case EPISODE_LOCK:
                    return EPISODE;
                case WORLD_LOCK:
                    return WORLD;
                default:
                    return NONE;
            }
        }
    }

    /** The settings' highlight switch (key PrCY), shared by every stage. */
    public static boolean highlighted;

    // Map data (ordinal_id, stageNo, ... of stageData_Tbl)
    public final Coordinate position;
    /** ordinal_id: the key of the stage in playData.db. */
    public final int levelIndex;
    /** stageNo: the number shown for the stage. */
    public final int iconIndex;
    public final World world;
    public final IndexedCode episode;
    public final GameConstants.StageType stageType;
    public final GameConstants.Pattern2 pattern;
    public final GameConstants.Technique theme;
    public final GameConstants.PendingState pendingState;
    public final boolean numLockAble;
    public final boolean autoPencilmarkAble;
    public final boolean checkMistakeAble;
    public final GameConstants.MarkerLevel markerModeLimit;
    public final boolean techniqueHintAble;
    /** The base time limit of the stage in ms. */
    public final long clearTime;
    /** Every conformityFactor-th try widens the puzzle difficulty downward. */
    public final int conformityFactor;
    /** How many levels the difficulty is widened by. */
    public final int conformityFactorDepth;
    public final Style style;

    // Progress (playData_Tbl)
    /** Number of games started on this stage. */
    public int playCount;
    /** The puzzle of the game in progress, 0 when none. */
    public int puzzleNo;
    /**
     * These defaults hold until setState runs: the stage is unlocked, not yet rated, and has no
     * game in progress.
     */
    public boolean unlocked = true;
    public GameConstants.StarRating status = GameConstants.StarRating.NOT_YET;
    /** Best clear time. */
    public long bestTime = Long.MAX_VALUE;
    /** Time spent in the game in progress. */
    public long elapsedTime;
    /** Time limit of the game in progress. */
    public long duration;
    public int rank1, rank2, rank3, rank4;

    // Result of the last clear
    public GameConstants.StarRating stageStatus = GameConstants.StarRating.NOT_YET;
    public long lastElapsed;
    /** Stars gained by the last clear. */
    public int starsGained;

    /**
     * This is set by linkTo and stays null for the last stage of a world.
     */
    private MapStage linkedStage;
    /**
     * This is set only by markLocked and never cleared. It is kept apart from unlocked, which
     * setState writes.
     */
    private boolean locked;
    /**
     * Each flag is one-way: its mark method sets it, and nothing here clears it.
     */
    private boolean topLink, middleLink, bottomLink;

    public MapStage(Coordinate position, int levelIndex, int iconIndex, World world, IndexedCode episode,
                    GameConstants.StageType stageType, GameConstants.Pattern2 pattern, GameConstants.Technique theme,
                    GameConstants.PendingState pendingState, boolean numLockAble, boolean autoPencilmarkAble,
                    boolean checkMistakeAble, GameConstants.MarkerLevel markerModeLimit, boolean techniqueHintAble,
                    long clearTime, int conformityFactor, int conformityFactorDepth) {
        this.position = position;
        this.levelIndex = levelIndex;
        this.iconIndex = iconIndex;
        this.world = world;
        this.episode = episode;
        this.stageType = stageType;
        this.pattern = pattern;
        this.theme = theme;
        this.pendingState = pendingState;
        this.numLockAble = numLockAble;
        this.autoPencilmarkAble = autoPencilmarkAble;
        this.checkMistakeAble = checkMistakeAble;
        this.markerModeLimit = markerModeLimit;
        this.techniqueHintAble = techniqueHintAble;
        this.clearTime = clearTime;
        // A new stage's time limit starts as the base limit. setState then overwrites it with the
        // saved limit.
        this.duration = clearTime;
        this.conformityFactor = conformityFactor;
        this.conformityFactorDepth = conformityFactorDepth;
        // The style follows stageType, so a lock's cost is fixed at construction.
        this.style = Style.of(stageType);
    }

    /** Progress read back from playData.db (PlayData.fillCells). */
    public void setState(int playCount, int puzzleNo, boolean unlocked, GameConstants.StarRating status,
                         long bestTime, long elapsedTime, long duration, int rank1, int rank2, int rank3, int rank4) {
        this.playCount = playCount;
        this.puzzleNo = puzzleNo;
        this.unlocked = unlocked;
        this.status = status;
        this.bestTime = bestTime;
        this.elapsedTime = elapsedTime;
        this.duration = duration;
        this.rank1 = rank1;
        this.rank2 = rank2;
        this.rank3 = rank3;
        this.rank4 = rank4;
    }

    public void linkTo(MapStage next) {
        this.linkedStage = next;
    }

    /** The next stage of the same world, or null for the last one. */
    public MapStage getLinkedStage() {
        return linkedStage;
    }

    public void markLocked() {
        locked = true;
    }

    public void markTopLink() {
        topLink = true;
    }

    public void markMiddleLink() {
        middleLink = true;
    }

    public void markBottomLink() {
        bottomLink = true;
    }

    public boolean isSameLevel(MapStage other) {
        // Stages are compared by levelIndex, not identity, so two objects for the same stage count
        // as the same. Null gives false.
        return other != null && levelIndex == other.levelIndex;
    }

    public boolean isBefore(MapStage other) {
        // Order follows levelIndex, and "before" is strict, so a stage is never before itself.
        return other != null && levelIndex < other.levelIndex;
    }

    /** True when this is the stage the player is trying (MapData.currentStage). */
    public boolean isCurrentStage() {
        // This is false while MapData has no current stage, because isSameLevel rejects null.
        return isSameLevel(App.getInstanceOrThrow().getMapData().currentStage);
    }

    public String getLabel(Context context) {
        return stageType.getLabel(context, this);
    }
}
