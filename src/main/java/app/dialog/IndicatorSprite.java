/*
 * Draws a labeled sprite and then one icon from the game atlas over its left part. The constructor
 * only forwards its arguments; all extra work happens in draw, after the label has been drawn.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper;
import app.gltext.LabelSprite;
import app.gltext.TextureRegion;
import app.images.GameImages;

class IndicatorSprite extends LabelSprite {
    public IndicatorSprite(Context context, BitmapRes mainBitmap, int backgroundId, int borderId, String text, Typeface regularFont, float fontScale, float lineSpacing, GlRenderHelper.TextAlign alignment, float letterX, float letterY, float textXOffset,
                           float correctionForShadow, float x, float y, float width, float height, float staticScale, TextureRegion... textures) {
        super(context, mainBitmap, backgroundId, borderId, text, regularFont, fontScale, lineSpacing, alignment, letterX, letterY, textXOffset,
                correctionForShadow, x, y, width, height, staticScale, textures);
    }

    @Override
    protected void draw(GL10 gl) {
        super.draw(gl);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        float indicatorWidthWithBorders = getBoundsWidth();
        // Both the icon's offset and size follow getScaledTop(), so the icon moves and shrinks
        // with the sprite: width 300 at scale 1 puts its center 99 units left of getX(), and
        // height 100 makes it 60 units square.
        float offsetX = getWidth() * 0.33f * getScaledTop();
        float bitmapSize = getHeight() * 0.6f * getScaledTop();

        GlRenderHelper.drawCenteredTexture(gl, getX() - offsetX, getY(), bitmapSize, bitmapSize,
                GameImages.gameImage.getTextureId(), GameImages.gameImage.sprite0x878w146, indicatorWidthWithBorders, indicatorWidthWithBorders, indicatorWidthWithBorders, 1);
        gl.glDisable(GL10.GL_BLEND);
    }
}
