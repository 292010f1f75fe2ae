/*
 * Holds shared colour tables and the small enums for markers, stage types, pending states,
 * techniques, star ratings, patterns and toggles. Most enums convert to and from ints by ordinal,
 * so the order of constants is part of every index those methods produce or accept. StageType
 * builds localized text from string resources and MapStage fields. StarRating rates a MapStage by
 * comparing its elapsed or recorded time against per-rating factors times its duration, and
 * derives time limits from clearTime. Toggle instead matches an explicit value.
 */
package app.game;

import android.content.Context;
import android.graphics.Color;

import app.game.menu.MapStage;
import app.tutorial.DialPad;
import com.talderix.nyanberplace.R;
import sudoku.HintFinder;

public abstract class GameConstants {

    /**
     * Fully transparent; it fills slot 0 of HIGHLIGHT_COLORS so that index means no highlight.
     */
    private static final int BG_TRANSPARENT = Color.argb(0, 0, 0, 0);

    /**
     * Alpha 128 makes every highlight roughly half opaque over the cell underneath.
     */
    private static final int HL00 = Color.argb(128, 148, 255, 148); // GREEN (rgba)
    private static final int HL01 = Color.argb(128, 255, 255, 148); // YELLOW
    private static final int HL02 = Color.argb(128, 255, 197, 255); // PINK
    private static final int HL03 = Color.argb(128, 255, 197, 197); // RED
    private static final int HL04 = Color.argb(128, 178, 148, 139); // BROWN
    private static final int HL05 = Color.argb(128, 197, 255, 255); // CYAN
    private static final int HL06 = Color.argb(128, 197, 197, 255); // BLUE
    private static final int HL07 = Color.argb(128, 255, 255, 255); // WHITE
    private static final int HL08 = Color.argb(128, 197, 197, 197); // GREY

    /**
     * Ten entries with valid indices 0..9; highlight index n from 1 upwards selects HL0(n-1), so 1
     * is green and 9 is grey.
     */
    public static final int[] HIGHLIGHT_COLORS = {
            BG_TRANSPARENT, // BG
            HL00, HL01, HL02, HL03, HL04, HL05, HL06, HL07, HL08
    };

    private static final int RGB00 = Color.rgb(255, 255, 255); // white
    private static final int RGB01 = Color.rgb(218, 255, 218); // green
    private static final int RGB02 = Color.rgb(255, 255, 218); // yellow
    private static final int RGB03 = Color.rgb(255, 218, 255); // pink
    private static final int RGB04 = Color.rgb(218, 255, 255); // cyan
    private static final int RGB05 = Color.rgb(230, 208, 180); // brown
    private static final int RGB06 = Color.rgb(218, 218, 255); // blue
    /**
     * RGB07, RGB08 and RGB09 repeat the values of RGB03, RGB02 and RGB01.
     */
    private static final int RGB07 = Color.rgb(255, 218, 255);
    private static final int RGB08 = Color.rgb(255, 255, 218);
    private static final int RGB09 = Color.rgb(218, 255, 218);
    /**
     * Ten fully opaque colours with valid indices 0..9.
     */
    public static final int[] RGB_PALETTE = {
            RGB00, RGB01, RGB02, RGB03, RGB04, RGB05, RGB06, RGB07, RGB08, RGB09
    };

    public enum MarkerLevel {
        /**
         * Colours are ARGB ints: -1 has every bit set and reads as opaque white, LEVEL1 has alpha
         * 0x7F, and LEVEL2 is fully opaque.
         */
        @SuppressWarnings("PublicField") NO_MARKER(     -1),
        @SuppressWarnings("PublicField") MARKER_LEVEL1(0x7F_FF_00_00),
        @SuppressWarnings("PublicField") MARKER_LEVEL2(0xFF_7F_BF_FF),

        ;

        public final int color;
        MarkerLevel(int color) { this.color = color; }

        /**
         * Indices are ordinals, so reordering constants changes what every index maps to.
         * fromIndex throws for values outside 0..2.
         */
        public static int toIndex(MarkerLevel i) { return i.ordinal(); }
        public static GameConstants.MarkerLevel fromIndex(int index) {
            return GameConstants.MarkerLevel.values()[index];
        }
    }

    /**
     * The base methods return null, and only some constants override them: GAME and TUTORIAL
     * override the label only, the lock types override all three, and UNDER_CONSTRUCTION returns
     * null for everything.
     */
    public enum StageType {
        @SuppressWarnings("PublicField") GAME {
            @Override
            public String getLabel(Context context, MapStage mapStage) {
                // The stage_label resource is formatted with the stage's iconIndex as its
                // argument.
                return context.getString(R.string.stage_label, mapStage.iconIndex);
            }
        },
        @SuppressWarnings("PublicField") TUTORIAL {
            @Override
            public String getLabel(Context context, MapStage mapStage) {
                return context.getString(R.string.stage_label, mapStage.iconIndex);
            }
        },
        @SuppressWarnings("PublicField") EPISODE_LOCK {
            @Override
            public String getDescription(Context context, MapStage mapStage) {
                return context.getString(R.string.episode_lock_description, mapStage.episode.index);
            }

            @Override
            public String getLabel(Context context, MapStage mapStage) {
                return context.getString(R.string.episode_lock_label, mapStage.episode.index);
            }

            @Override
            public String getHint(Context context, MapStage mapStage) {
                // The hint passes episode.index + 1 while the label and description pass the raw
                // index, so index 2 shows 2 in the label and 3 in the hint.
                return context.getString(R.string.episode_lock_hint, mapStage.episode.index + 1);
            }
        },
        @SuppressWarnings("PublicField") WORLD_LOCK {
            @Override
            public String getDescription(Context context, MapStage mapStage) {
                // The world title is resolved to a string first, then substituted into the
                // description resource.
                return context.getString(R.string.world_lock_description, context.getString(mapStage.world.titleId));
            }

            @Override
            public String getLabel(Context context, MapStage mapStage) {
                return context.getString(R.string.world_lock_label);
            }

            @Override
            public String getHint(Context context, MapStage mapStage) {
                return context.getString(R.string.world_lock_hint);
            }
        },
        @SuppressWarnings("PublicField") UNDER_CONSTRUCTION,
        ;

        /**
         * Ordinal based, so these indices shift if constants are inserted or reordered.
         */
        public static int toIndex(GameConstants.StageType i) { return i.ordinal(); }
        public static GameConstants.StageType fromIndex(int index) { return GameConstants.StageType.values()[index]; }

        /**
         * Callers must handle a null description, label or hint for any constant that does not
         * override them.
         */
        public String getDescription(Context context, MapStage mapStage) { return null; }
        public String getLabel(Context context, MapStage mapStage) { return null; }
        public String getHint(Context context, MapStage mapStage) { return null; }
    }

    /**
     * It has only one constant, TRI, with 3 sides.
     */
    public enum Shape {
        @SuppressWarnings("PublicField") TRI(3),
        ;

        public final int sides;

        Shape(int sides) {
            this.sides = sides;
        }
    }

    public enum PendingState {
        /**
         * NONE uses -1 for both fill and stroke, which as an ARGB int is opaque white.
         */
        @SuppressWarnings("PublicField") NONE(-1, -1),
        @SuppressWarnings("PublicField") PENDING1(Color.DKGRAY, Color.CYAN),
        @SuppressWarnings("PublicField") PENDING2(Color.RED, Color.RED),
        @SuppressWarnings("PublicField") PENDING3(Color.GREEN, Color.GREEN),

        ;

        public final int fillColor;
        public final int strokeColor;

        PendingState(int fillColor, int strokeColor) {
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
        }

        public static int toIndex(PendingState i) { return i.ordinal(); }
        /**
         * Any negative index returns null rather than NONE, 0 returns NONE, and indices above 3
         * throw ArrayIndexOutOfBoundsException.
         */
        public static PendingState fromIndex(int index) { return index < 0 ? null : PendingState.values()[index]; }
    }

    /**
     * Each level maps to a HintFinder technique, and several levels share one: A_1 to A_3 use
     * CRBE, M_1 and N_1 use XY_WING, and P_1 and Z use UNEXPECTED. Only the A group is not
     * advanced.
     */
    public enum Technique {
        @SuppressWarnings("PublicField") A_0(false, HintFinder.Technique.FILL_LAST_ONE),
        @SuppressWarnings("PublicField") A_1(false, HintFinder.Technique.CRBE),
        @SuppressWarnings("PublicField") A_2(false, HintFinder.Technique.CRBE),
        @SuppressWarnings("PublicField") A_3(false, HintFinder.Technique.CRBE),

        @SuppressWarnings("PublicField") B_1(true, HintFinder.Technique.NAKED_SINGLE),
        @SuppressWarnings("PublicField") B_2(true, HintFinder.Technique.NAKED_SINGLE),

        @SuppressWarnings("PublicField") C_1(true, HintFinder.Technique.HIDDEN_SINGLE),
        @SuppressWarnings("PublicField") C_2(true, HintFinder.Technique.HIDDEN_SINGLE),

        @SuppressWarnings("PublicField") D_1(true, HintFinder.Technique.NAKED_PAIR),

        @SuppressWarnings("PublicField") E_1(true, HintFinder.Technique.HIDDEN_PAIR),

        @SuppressWarnings("PublicField") F_1(true, HintFinder.Technique.CCM),

        @SuppressWarnings("PublicField") G_1(true, HintFinder.Technique.NAKED_TRIPLE),

        @SuppressWarnings("PublicField") H_1(true, HintFinder.Technique.HIDDEN_TRIPLE),

        @SuppressWarnings("PublicField") I_1(true, HintFinder.Technique.NAKED_QUAD),

        @SuppressWarnings("PublicField") J_1(true, HintFinder.Technique.HIDDEN_QUAD),

        @SuppressWarnings("PublicField") K_1(true, HintFinder.Technique.X_WING),

        @SuppressWarnings("PublicField") L_1(true, HintFinder.Technique.SWORD_FISH),

        @SuppressWarnings("PublicField") M_1(true, HintFinder.Technique.XY_WING),

        @SuppressWarnings("PublicField") N_1(true, HintFinder.Technique.XY_WING),

        @SuppressWarnings("PublicField") O_1(true, HintFinder.Technique.JERRY_FISH),

        @SuppressWarnings("PublicField") P_1(true, HintFinder.Technique.UNEXPECTED),

        @SuppressWarnings("PublicField") Z(true, HintFinder.Technique.UNEXPECTED),

        ;

        /**
         * A_0 is ordinal 0, so DEFAULT is also the result of fromIndex(0).
         */
        public static final Technique DEFAULT = A_0;
        public final boolean advanced;
        public final HintFinder.Technique kind;

        Technique(boolean advanced, HintFinder.Technique technique) {
            this.advanced = advanced;
            this.kind = technique;
        }

        public static GameConstants.Technique fromIndex(int index) { return GameConstants.Technique.values()[index]; }
    }

    /**
     * index equals the ordinal for every constant. timeFactor applies to GAME stages and
     * lockFactor to EPISODE_LOCK and WORLD_LOCK; the rating methods only compare against the HIGH,
     * MID and LOW factors.
     */
    public enum StarRating {
        @SuppressWarnings("PublicField") NOT_YET(      0, 1.0F , 1.0F ),
        @SuppressWarnings("PublicField") LOW(          1, -100F, 1.0F ),
        @SuppressWarnings("PublicField") MID(          2, 1.25F, 0.80F),
        @SuppressWarnings("PublicField") HIGH(         3, 1.0F , 0.64F);

        public final int index;
        public final float timeFactor;
        public final float lockFactor;

        StarRating(int index, float timeFactor, float lockFactor) {
            this.index = index;
            this.timeFactor = timeFactor;
            this.lockFactor = lockFactor;
        }

        public static GameConstants.StarRating fromIndex(int i) { return GameConstants.StarRating.values()[i]; }
        public static int toIndex(GameConstants.StarRating i) { return i.ordinal(); }
        /**
         * GAME stages never get NOT_YET. With duration 100, elapsedTime 100 gives HIGH, 120 gives MID
         * and 130 gives LOW. For lock stages with duration 100, 60 gives HIGH, 75 gives MID, 90
         * gives LOW and 110 gives NOT_YET. Every other stage type gives NOT_YET.
         */
        public static GameConstants.StarRating rateByLength(MapStage mapStage) {
            final long _elapsedTime = mapStage.elapsedTime;
            final long _duration = mapStage.duration;
            if (mapStage.stageType == StageType.GAME) {
                // The long values are promoted to float for the comparison, so times above about
                // 2^24 lose precision.
                if      (_elapsedTime <= HIGH.timeFactor * _duration) { return HIGH;  }
                else if (_elapsedTime <= MID .timeFactor * _duration) { return MID;   }
                else                                                  { return LOW;   }
            }
            // Lock stages return NOT_YET when the time exceeds LOW.lockFactor times duration,
            // which is the whole duration.
            if (mapStage.stageType == StageType.EPISODE_LOCK || mapStage.stageType == StageType.WORLD_LOCK) {
                if      (_elapsedTime <= HIGH.lockFactor * _duration) { return HIGH;  }
                else if (_elapsedTime <= MID .lockFactor * _duration) { return MID;   }
                else if (_elapsedTime <= LOW .lockFactor * _duration) { return LOW;   }
            }
            return NOT_YET;
        }
        /**
         * Same thresholds as rateByLength, applied to lastElapsed.
         */
        public static GameConstants.StarRating rateByRecord(MapStage mapStage) {
            // This reads lastElapsed rather than elapsedTime, so it can differ from rateByLength
            // on the same stage.
            final long _recordTime = mapStage.lastElapsed;
            final long _duration = mapStage.duration;
            if (mapStage.stageType == StageType.GAME) {
                if      (_recordTime <= HIGH.timeFactor * _duration) { return HIGH;  }
                else if (_recordTime <= MID .timeFactor * _duration) { return MID;   }
                else                                               { return LOW;   }
            }
            if (mapStage.stageType == StageType.EPISODE_LOCK || mapStage.stageType == StageType.WORLD_LOCK) {
                if      (_recordTime <= HIGH.lockFactor * _duration) { return HIGH;  }
                else if (_recordTime <= MID .lockFactor * _duration) { return MID;   }
                else if (_recordTime <= LOW .lockFactor * _duration) { return LOW;   }
            }
            return NOT_YET;
        }
        /**
         * Steps NOT_YET to LOW to MID to HIGH; calling it on HIGH throws
         * ArrayIndexOutOfBoundsException.
         */
        public StarRating next() { return values()[ordinal() + 1]; }

        /**
         * The factor is picked by stage type and the result is truncated toward zero. For example,
         * MID on a GAME stage with clearTime 1000 gives 1250. Other stage types always give 0.
         */
        public long computeLimit(MapStage mapStage) {
            final StageType stageType = mapStage.stageType;
            final float factor;
            if (stageType == StageType.GAME) {
                factor = timeFactor;
            } else if (stageType == StageType.EPISODE_LOCK || stageType == StageType.WORLD_LOCK) {
                factor = lockFactor;
            } else {
                factor = 0.0F;
            }
            // LOW on a GAME stage yields a negative limit, for example -100000 for clearTime 1000,
            // and HIGH on a lock stage with clearTime 1000 yields 640.
            return (long) (factor * mapStage.clearTime);
        }
    }

    /**
     * Each pattern carries a different DialPad colour set, and fromIndex maps by ordinal.
     */
    public enum Pattern2 {
        @SuppressWarnings("PublicField") BASIC(     DialPad.DialColor.BLUE),
        @SuppressWarnings("PublicField") DIAGONAL(  DialPad.DialColor.GREEN),
        @SuppressWarnings("PublicField") WINDOW(    DialPad.DialColor.ORANGE),
        @SuppressWarnings("PublicField") SINUSOID(  DialPad.DialColor.PINK),
        @SuppressWarnings("PublicField") COLORS(    DialPad.DialColor.RED),
        @SuppressWarnings("PublicField") ZIGZAG(    DialPad.DialColor.YELLOW),

        ;

        public final DialPad.DialColor colorSet;

        Pattern2(DialPad.DialColor dialColor) {
            this.colorSet = dialColor;
        }

        public static GameConstants.Pattern2 fromIndex(int i) { return GameConstants.Pattern2.values()[i]; }
    }

    /**
     * Toggle matches its stored value, not its ordinal, so fromValue(1) is ON and any value other
     * than 0 or 1, such as 2, returns null.
     */
    public enum Toggle {
        @SuppressWarnings("PublicField") OFF(0),
        @SuppressWarnings("PublicField") ON (1),

        ;

        private final int value;

        Toggle(int value) { this.value = value; }

        public static GameConstants.Toggle fromValue(int value) {
            for (GameConstants.Toggle i : values()) { if (i.value == value) { return i; } }
            return null;
        }
    }

}
