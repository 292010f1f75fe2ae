/*
 * Draws an animated sprite with a text label over it. The text becomes a texture once, in the
 * constructor, at a size fitted to a box that is a fraction of the sprite's width and height. draw
 * paints the sprite frame first and the text on top, and release drops the cached text.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class LabelSprite extends AnimatedSprite {

	private final TextCache label;
	private GlRenderHelper.TextAlign align = GlRenderHelper.TextAlign.CENTER;
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float spacingX = 1.0f;
	private float opacity = 1.0f;
	private float lineHeight;

	public LabelSprite(Context context, BitmapRes bitmapRes, int frameCount, int millisPerFrame, String text, Typeface typeface, float boxWidthRatio, float boxHeightRatio, GlRenderHelper.TextAlign align, float lineHeight, float scaleX, float scaleY, float spacingX, float opacity, float x, float y, float width, float height, TextureRegion... regions) {
		super(context, bitmapRes, frameCount, millisPerFrame, x, y, width, height, regions);
		int textTexture = createTextTexture(text, typeface, boxWidthRatio, boxHeightRatio);
		label = new TextCache(text, textTexture, typeface);

		this.align = align;
		this.lineHeight = lineHeight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.spacingX = spacingX;
		this.opacity = opacity;
	}

	private int createTextTexture(String text, Typeface typeface, float boxWidthRatio, float boxHeightRatio) {
		// With a 200 by 80 sprite and ratios 0.8 and 0.5, the text is fitted into a 160 by 40 box.
		return GlRenderHelper.fitTextSizeToBox(text, typeface, getWidth() * boxWidthRatio, getHeight() * boxHeightRatio);
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Text opacity is the product of the label's own opacity, the inherited alpha field and
		// getAlpha(), so any one of them at 0 hides the text.
		label.drawText(gl, getX(), getY(), getScaledTop(), getScaledHeight(), lineHeight, align, scaleX * getBoundsWidth(), scaleY * getBoundsWidth(), spacingX * getBoundsWidth(), opacity * alpha * getAlpha());
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void release() {
		label.invalidate();
	}
}
