package item;

import app.gltext.AnimatedButton;
import app.gltext.BitmapRes;
import app.gltext.TextureRegion;
import app.images.GameImages;

/**
 * The four play items. Each constant holds the player's stock (kept by PropertyData), the state of
 * the current stage and the button the item dialog gives it.
 */
public enum ItemKind {
    /**
     * Enum constants are singletons, so count, used, active and button are process-wide state
     * shared by every user of the item.
     */
    AUTO_PENCILMARK(10, GameImages.gameImage, GameImages.gameImage.sprite1632x204w204),
    CHECK_MISTAKE(11, GameImages.gameImage, GameImages.gameImage.sprite1632x408w204),
    MARKER(12, GameImages.gameImage, GameImages.gameImage.sprite1632x612w204),
    /**
     * All four share the same texture; only the region within it differs.
     */
    TECHNIQUE_HINT(13, GameImages.gameImage, GameImages.gameImage.sprite1632x816w204);

    /** Code the item dialog reports when the item is clicked. */
    public final int value;
    /** Texture holding the icon. */
    public final BitmapRes bitmap;
    /** Icon of the item within bitmap. */
    public final TextureRegion region;

    /** Stock the player owns. */
    public int count;
    /**
     * The stage's free use has been taken (AUTO_PENCILMARK only); saved with the stage's progress.
     */
    public boolean used;
    /** The stage being shown allows the item. */
    public boolean active;
    /** Button of the item in the item dialog. */
    public AnimatedButton button;

    /**
     * Only the fixed parts are set here; the mutable fields start at 0, false and null.
     */
    ItemKind(int value, BitmapRes bitmap, TextureRegion region) {
        this.value = value;
        this.bitmap = bitmap;
        this.region = region;
    }
}
