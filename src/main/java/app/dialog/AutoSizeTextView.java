/*
 * Draws an animated sprite with a text label whose font size is chosen once, at construction, as
 * the largest size that lets each line fit inside a fraction of the sprite's box. The constructor
 * runs the superclass setup first so getWidth() and getHeight() are known, then fitFontSize picks
 * the size and a TextCache is built from it. Each draw renders the sprite, then the cached text
 * placed and scaled from the sprite's current geometry, and release drops the cache.
 */
package app.dialog;

import com.talderix.nyanberplace.R;
import android.content.Context;
import android.graphics.Typeface;

import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;

import javax.microedition.khronos.opengles.GL10;

import build.BuildFlags;
import app.gltext.AnimatedButton;
import app.gltext.AnimatedSprite;
import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextWrapper;
import app.gltext.TextureRegion;

public class AutoSizeTextView extends AnimatedSprite {

	private final float driftX;
	private final float driftY;
	private GlRenderHelper.TextAlign alignment;
	private final GlRenderHelper.VerticalAlign verticalAlign;
	private float fontScale;
	private float widthScale;
	private float heightScale;
	private float spacingX;
	private float spacingY;
	private final TextCache label;

	/**
	 * The two relative arguments are fractions of the sprite size; alignment, scale and spacing
	 * values are only stored here and applied on every draw.
	 */
	AutoSizeTextView(Context context, BitmapRes mainBitmap, int backgroundId, int borderId, String text, Typeface regularFont, float driftX, float driftY, float maxWidthRelative, float maxHeightRelative, GlRenderHelper.TextAlign alignment, GlRenderHelper.VerticalAlign verticalAlign, float fontScale, float widthScale, float heightScale, float spacingX, float spacingY, float width, float height, AnimatedButton.ScaleBy scaleBy, float playRate, TextureRegion... textures) {
		super(context, mainBitmap, backgroundId, borderId, width, height, scaleBy, playRate, textures);
		Language language = Language.fromCode(getString(R.string.language));
		int fontSize = fitFontSize(text, regularFont, maxWidthRelative, maxHeightRelative);
		// Letter spacing grows with the text box width, e.g. width 200 with maxWidthRelative 0.5
		// gives 1 + 100 = 101.
		float spaceBetweenLetters = 1f + getWidth() * maxWidthRelative;
		float floatStartY = 0.8f;
		label = new TextCache(text, fontSize, regularFont, language, GlRenderHelper.LineAlign.CENTER, spaceBetweenLetters, floatStartY);
		
		this.alignment = alignment;
		this.verticalAlign = verticalAlign;
		this.fontScale = fontScale;
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.driftX = driftX;
		this.driftY = driftY;
	}


	/**
	 * Splits on TextWrapper.NEWLINE and returns the smallest nonzero size over all lines, so the
	 * widest line decides: lines fitting at 40 and 32 give 32. A line that fits at 0 throws in
	 * debug builds and is otherwise logged and skipped.
	 */
	private int fitFontSize(String string, Typeface regularFont, float maxWidthRelative, float maxHeightRelative){
		float spriteWidth = getWidth();
		float spriteHeight = getHeight();
		int fontSize = 0;
		int currentSize;
		String[] strings = string.split(TextWrapper.NEWLINE);
		for (String s : strings) {
			currentSize = GlRenderHelper.fitTextSizeToBox(s, regularFont, spriteWidth * maxWidthRelative, spriteHeight * maxHeightRelative);
			if (currentSize == 0) {
				String errorMessage = "HouseAds ERROR size 0  string : " + string + " s:" + s;
				if (BuildFlags.isDebug) throw new RuntimeException(errorMessage);
				CrashlyticsLogger.recordThrowableOnly(new MyException(errorMessage));
				continue;
			}
			if (fontSize == 0) {
				fontSize = currentSize;
			} else if (fontSize > currentSize) {
				fontSize = currentSize;
			}
		}
		// No line gave a usable size, so the whole unsplit string is fitted as a last try; this
		// result may still be 0.
		if (fontSize == 0) {
			String errorMessage = "HouseAds ERROR fontSize 0  string : " + string;
			if (BuildFlags.isDebug) throw new RuntimeException(errorMessage);
			CrashlyticsLogger.recordThrowableOnly(new MyException(errorMessage));
			fontSize = GlRenderHelper.fitTextSizeToBox(string, regularFont, spriteWidth * maxWidthRelative, spriteHeight * maxHeightRelative);
		}
		return fontSize;
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending for the text, turned off again after drawing so the
		// following draws are not affected.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float width = getWidth();
		float height = getHeight();
		float scaledTop = getScaledTop();
		float scaledHeight = getScaledHeight();
		// The offsets are recomputed each frame from the current scale, so the text follows the
		// sprite while it animates.
		label.drawTextWrapped(gl, getX() + width * driftX * scaledTop, getY() + height * driftY * scaledHeight, fontScale, alignment, verticalAlign, widthScale * getBoundsWidth(), heightScale * getBoundsWidth(), spacingX * getBoundsWidth(), spacingY * getAlpha());
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	protected void release() {
		// Frees the cached text; nothing here rebuilds it.
		label.invalidate();
	}
}
