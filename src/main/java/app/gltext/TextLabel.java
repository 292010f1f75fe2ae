/*
 * Draws one coloured, rotated line of text at a fixed position as a LayoutDirection item,
 * rendering through a TextCache.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class TextLabel extends LayoutDirection {

	private TextCache text;
	private float x;
	private float y;
	private GlRenderHelper.TextAlign textAlign = GlRenderHelper.TextAlign.CENTER;
	private float angle;
	private float red = 1f;
	private float green = 1f;
	private float blue = 1f;
	private float alpha = 1f;

	public TextLabel(Context context, float x, float y, String text, float textSize, Typeface typeface, GlRenderHelper.TextAlign textAlign, float angle, float red, float green, float blue, float alpha) {
		super(context);
		this.text = new TextCache(text, textSize, typeface);
		this.x = x;
		this.y = y;
		this.textAlign = textAlign;
		this.angle = angle;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	@Override
	protected void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		// The source colour is added unscaled and the destination is scaled by one minus source
		// alpha, the blend for premultiplied-alpha text; blending is switched off again after the
		// draw so later drawing is not blended.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		text.drawTextSimple(gl, x, y, angle, textAlign, red, green, blue, alpha * getAlpha());
        gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void release() {
		// Marks the cached text dirty so the next draw asks for a fresh render.
		text.invalidate();		
	}

}
