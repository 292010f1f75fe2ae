/*
 * Keeps one string with its size, typeface and wrapping settings, and draws it through
 * GlRenderHelper, which takes the dirty flag and returns a texture id. The flag starts true and is
 * cleared on each draw, so the helper is told to re-render only on the first draw after
 * construction or after invalidate. Any change to the public fields needs an invalidate call to
 * reach the screen.
 */
package app.gltext;

import android.graphics.Typeface;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class TextCache {
	private boolean enabled = true;
	public float textSize;
	public Typeface typeface;
	public String text;
	/**
	 * getAndSet reads and clears in one step, so an invalidate that races a draw is not lost
	 * between the read and the clear.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(true);
	/**
	 * The helper returns this on each draw and gets it back on the next, so it can reuse the
	 * texture.
	 */
	private int textureId;
	public float width;
	float height;
	public Language style;
	public GlRenderHelper.LineAlign alignment;
	
	public TextCache(String text, float textSize, Typeface typeface) {
		this.text = text;
		this.textSize = textSize;
		this.typeface = typeface;
		this.dirty.set(true);
	}
	
	/**
	 * Only this constructor sets the style, alignment and box size that drawTextWrapped needs.
	 */
	public TextCache(String text, float textSize, Typeface typeface, Language style, GlRenderHelper.LineAlign alignment, float width, float height) {
		this.style = style;
		this.text = text;
		this.textSize = textSize;
		this.typeface = typeface;
		this.alignment = alignment;
		this.width = width;
		this.height = height;
		this.dirty.set(true);
	}
	
	public void drawText(GL10 gl, float x, float y, float scaleX, float scaleY, float textAngle, GlRenderHelper.TextAlign textAlign, float textR, float textG, float textB, float textA) {
		if (enabled) {
			textureId = GlRenderHelper.drawCachedText(gl, x, y, scaleX, scaleY, dirty.getAndSet(false), textureId, text, textSize, typeface, textAngle, textAlign, textR, textG, textB, textA);
		}
	}

	public void drawTextSimple(GL10 gl, float x, float y, float textAngle, GlRenderHelper.TextAlign textAlign, float textR, float textG, float textB, float textA) {
		drawText(gl, x, y, 1, 1, textAngle, textAlign, textR, textG, textB, textA);
	}

	public void drawTextWrapped(GL10 gl, float x, float y, float textAngle, GlRenderHelper.TextAlign textAlign, GlRenderHelper.VerticalAlign verticalAlign, float r, float g, float b, float a) {
		if (enabled) {
			textureId = GlRenderHelper.drawCachedWrappedText(gl, x, y, this.width, this.height, dirty.getAndSet(false), textureId, text, textSize, typeface, style, textAngle, textAlign, verticalAlign, this.alignment, r, g, b, a);
		}
	}
	
	/**
	 * Scales the text by the button's current size ratios and dims its colour by the same
	 * alpha-times-scale factor the button's draw uses, so the label shrinks and darkens with the
	 * button.
	 */
	public void drawButton(GL10 gl, AnimatedButton button, float textAngle, GlRenderHelper.TextAlign textAlign, float textR, float textG, float textB, float textA) {
		if (enabled && button.isEnabled()) {
			float f = button.getAlpha() * button.getScale();
			drawText(gl, button.x, button.y, button.getWidthRatio(), button.getHeightRatio(), textAngle, textAlign, textR * f, textG * f, textB * f, textA);
		}
	}
	
	public void invalidate() {
		this.dirty.set(true);		
	}
	
}
