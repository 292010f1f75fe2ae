/*
 * Describes a 1024 texture cut into card pieces: fixed regions, and panels that each carry a
 * region, a Mode and the sides they may be used for. Mode.regionFor maps a mode and a Side to one
 * of four static 256-by-128 regions. Slot pairs static panels so that randomPanelFor can draw one
 * at random until it allows the requested side. The static regions and panels belong to the class
 * and are reached through package-private static getters, while the top, bottom, left and right
 * pieces exist per instance.
 */
package app.images;

import app.gltext.BitmapRes;
import app.gltext.TextureRegion;
import app.util.AppUtils;

public class CardLayout extends BitmapRes {

    /**
     * Two modes, each tied through regionFor to a pair of static regions.
     */
    public enum Mode {
        WORDS,
        DREAM;

        /**
         * Looks up the region for this mode and side; for example, DREAM with BELOW gives
         * dreamBelowRegion at (768, 128). Both modes and both sides are handled, so a non-null
         * side yields a region, while a null side makes the inner switch throw
         * NullPointerException.
         */
        public TextureRegion regionFor(Side side) {
            TextureRegion region = null;
            switch (this) {
                case WORDS:
                    switch (side) {
                        case ABOVE:
                            region = CardLayout.wordsAboveRegionGetter();
                            break;
                        case BELOW:
                            region = CardLayout.wordsBelowRegionGetter();
                            break;
                    }
                    break;
                case DREAM:
                    switch (side) {
                        case ABOVE:
                            region = CardLayout.dreamAboveRegionGetter();
                            break;
                        case BELOW:
                            region = CardLayout.dreamBelowRegionGetter();
                            break;
                    }
                    break;
            }
            return region;
        }
    }

    /**
     * A region plus its Mode and the sides it may be chosen for; the constructor is private, so
     * only CardLayout creates panels.
     */
    public static class Panel {
        public final TextureRegion region;
        public final Mode mode;
        public final boolean allowsAbove;
        public final boolean allowsBelow;

        /**
         *
         * @param allowsAbove whether the panel can be picked for {@link Side#ABOVE}
         * @param allowsBelow whether the panel can be picked for {@link Side#BELOW}
         */
        private Panel(int x, int y, int width, int height, int textureSize, Mode mode, boolean allowsAbove, boolean allowsBelow) {
            // Rejects a panel usable on neither side, since randomPanelFor could never accept it.
            if (!allowsAbove && !allowsBelow) {
                throw new IllegalArgumentException("Both direction was false, that are not allowed.");
            }
            this.region = new TextureRegion(x, y, width, height, textureSize);
            this.mode = mode;
            this.allowsAbove = allowsAbove;
            this.allowsBelow = allowsBelow;
        }
    }

    /**
     * Top and bottom pieces share x 640 and width 384, reaching 640 + 384 = 1024, the texture
     * edge; they stack at y 256 and 512.
     */
    public final TextureRegion topRegion = new TextureRegion(640, 256, 384, 256, 1024);
    public final TextureRegion bottomRegion = new TextureRegion( 640, 512, 384, 256, 1024);
    /**
     * Four 256-by-128 regions filling x 512 to 1024 and y 0 to 256. They are static, so every
     * CardLayout shares them, and regionFor reads them through the getters below.
     */
    private static final TextureRegion dreamAboveRegion = new TextureRegion( 768, 0, 256, 128, 1024);
    private static final TextureRegion dreamBelowRegion = new TextureRegion( 768, 128, 256, 128, 1024);
    private static final TextureRegion wordsAboveRegion = new TextureRegion( 512, 0, 256, 128, 1024);
    private static final TextureRegion wordsBelowRegion = new TextureRegion( 512, 128, 256, 128, 1024);

    /**
     * Per-instance panels: leftPanel passes a null Mode and is usable only below, while rightPanel
     * is DREAM and usable on both sides.
     */
    public final Panel leftPanel = new Panel( 0, 768, 256, 256, 1024, null, false, true);
    public final Panel rightPanel = new Panel( 640, 768, 384, 256, 1024, Mode.DREAM, true, true);


    /**
     * Static panels used by Slot; wordsAbovePanel is the one limited to BELOW, and the other three
     * allow both sides.
     */
    private static final Panel dreamAbovePanel = new Panel( 256, 512, 384, 256, 1024, Mode.WORDS, true, true);
    private static final Panel dreamBelowPanel = new Panel( 256, 768, 384, 256, 1024, Mode.DREAM, true, true);
    private static final Panel wordsAbovePanel = new Panel( 0, 0, 256, 384, 1024, Mode.WORDS, false, true);
    private static final Panel wordsBelowPanel = new Panel( 256, 0, 256, 384, 1024, Mode.WORDS, true, true);


    /**
     * Static getters hand the private static regions and panels to the nested enums; calling one
     * initializes CardLayout first, so the field is already set when returned.
     */
    static TextureRegion dreamAboveRegionGetter() {
        return dreamAboveRegion;
    }

    static TextureRegion dreamBelowRegionGetter() {
        return dreamBelowRegion;
    }

    static TextureRegion wordsAboveRegionGetter() {
        return wordsAboveRegion;
    }

    static TextureRegion wordsBelowRegionGetter() {
        return wordsBelowRegion;
    }

    /**
     * Returns dreamAbovePanel, which Slot.A uses as its left panel; midPanelGetter returns
     * dreamBelowPanel for Slot.B.
     */
    static Panel leftPanelGetter() {
        return dreamAbovePanel;
    }

    static Panel midPanelGetter() {
        return dreamBelowPanel;
    }

    static Panel wordsAbovePanelGetter() {
        return wordsAbovePanel;
    }

    static Panel wordsBelowPanelGetter() {
        return wordsBelowPanel;
    }

    public enum Side {
        ABOVE,
        BELOW;

        /**
         * Uses AppUtils.random to pick an index below values().length, giving ABOVE or BELOW.
         */
        public static Side random() {
            return values()[AppUtils.random.nextInt(values().length)];
        }
    }

    public enum Slot {
        /**
         * Slot A holds dreamAbovePanel and wordsAbovePanel; B holds dreamBelowPanel and
         * wordsBelowPanel.
         */
        A(CardLayout.leftPanelGetter(), CardLayout.wordsAbovePanelGetter()),
        B(CardLayout.midPanelGetter(), CardLayout.wordsBelowPanelGetter());

        final Panel leftPanel;
        public final Panel rightPanel;

        Slot(Panel leftPanel, Panel rightPanel) {
            this.leftPanel = leftPanel;
            this.rightPanel = rightPanel;
        }

        /**
         * Draws a random slot's left panel and redraws on null; both slots hold non-null panels,
         * so the first draw is returned.
         */
        static Panel randomLeftPanel() {
            Panel leftPanel = null;
            do {
                leftPanel = values()[AppUtils.random.nextInt(values().length)].leftPanel;
            } while (leftPanel == null);
            return leftPanel;
        }

        // Keeps picking random panels until one allows the given side.
        public static Panel randomPanelFor(Side side) {
            Panel panel = null;
            do {
                // nextInt(2) chooses left or right, then a slot within it. For ABOVE, only
                // wordsAbovePanel fails, so with even draws one try in four repeats; for BELOW,
                // every panel passes at once. side must be non-null, since null keeps both clauses
                // of the loop test true.
                if (AppUtils.random.nextInt(2) == 0) {
                    panel = randomLeftPanel();
                } else {
                    panel = randomRightPanel();
                }
            } while ((side != Side.ABOVE || !panel.allowsAbove)
                    && (side != Side.BELOW || !panel.allowsBelow));
            return panel;
        }

        /**
         * Same redraw-on-null pattern as randomLeftPanel, reading each slot's right panel.
         */
        static Panel randomRightPanel() {
            Panel rightPanel = null;
            do {
                rightPanel = values()[AppUtils.random.nextInt(values().length)].rightPanel;
            } while (rightPanel == null);
            return rightPanel;
        }
    }


    /**
     * Package-private; the arguments go unchanged to BitmapRes.
     */
    CardLayout(BitmapRes.StreamSource streamSource, BitmapRes.FileType fileType, String fileName) {
        super(streamSource, fileType, fileName);
    }
}
