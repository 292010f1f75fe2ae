/*
 * Draws one texture over a rectangle held as left, top, right and bottom, with top greater than
 * bottom; the constructors store their width and height parameters as right and bottom. The public
 * constructor reads the bitmap size and picks a centred crop with the rectangle's aspect ratio, so
 * the image fills the rectangle without stretching.
 */
package app.gltext;

import android.content.Context;
import android.graphics.Point;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends GlView {

	private int offsetX;
	private int offsetY;
	private int drawWidth;
	private int drawHeight;
	private int sourceWidth;

	private float left;
	private float top;
	private float right;
	private float bottom;

	public Sprite(Context context, BitmapRes bitmapRes, float x, float y, float width, float height) {
		super(context, bitmapRes);
		left = x;
		top = y;
		right = width;
		bottom = height;

		// The size read is retried until both sides are positive, for up to 101 attempts; after
		// that the last exception, if any, is attached to the RuntimeException.
		int tryCount = 0;
		Exception e = null;
		do {
			tryCount++;
			try {
				final Point sizePoint = bitmapRes.readSize(context);
				final int bmpWidth = sizePoint.x;
				final int bmpHeight = sizePoint.y;
				if (bmpWidth > 0 && bmpHeight > 0) {
					final float planeAspectRatio = (width - x) / (y - height);
					final float aspectRatio = planeAspectRatio / ((float) bmpWidth / (float) bmpHeight);
					final boolean cutVertical = aspectRatio > 1.0f;

					// Example: for a 200x100 bitmap, a rectangle of aspect 1 gives aspectRatio
					// 0.5, so columns are cut, with offsetX 50, drawWidth 100 and drawHeight 100.
					// A rectangle of aspect 4 gives 2, so rows are cut, with offsetY 25 and
					// drawHeight 50.
					offsetX = cutVertical ? 0 : (bmpWidth - (int) ((float) bmpHeight * planeAspectRatio)) / 2;
					offsetY = cutVertical ? (bmpHeight - (int) ((float) bmpWidth / planeAspectRatio)) / 2 : 0;
					drawWidth = cutVertical ? bmpWidth : (int) ((float) bmpHeight * planeAspectRatio);
					drawHeight = cutVertical ? (int) ((float) bmpWidth / planeAspectRatio) : bmpHeight;
					sourceWidth = bmpWidth;
					return;
				}
			} catch (Exception e2) {
				e = e2;
			}
		} while (tryCount <= 100);
		throw new RuntimeException("Sprite.constructor Trying to get bitmap size over 100 times. FileName : " + bitmapRes.getFileName(), e);
	}

	/**
	 * Skips the size read, so the offsets and crop sizes stay 0.
	 */
	Sprite(final Context context, float x, float y, float width, float height, BitmapRes... bitmapRes) {
		super(context, bitmapRes);
		left = x;
		top = y;
		right = width;
		bottom = height;
	}

	public final float getBottom() {
		return bottom;
	}

	public final float getLeft() {
		return left;
	}

	public final float getRight() {
		return right;
	}

	public final float getTop() {
		return top;
	}

	public final float getWidth() {
		return right - left;
	}

	@Override
	protected void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GlRenderHelper.drawTextureRegion(gl, left, top, right, bottom, elements[0].getTextureId(), offsetX, offsetY, drawWidth, drawHeight, sourceWidth, 1.0f, 1.0f, 1.0f, getAlpha());
		gl.glDisable(GL10.GL_BLEND);
	}
}
