/*
 * Draws one fixed rectangle of a texture atlas over the node's screen bounds, faded by the node's
 * alpha. The rectangle frameX, frameY, frameWidth, frameHeight is given against a texture
 * textureSize wide, and the first element's texture must already be loaded.
 */
package app.gltext;

import android.content.Context;

import com.talderix.opengl.Coordinate;

import javax.microedition.khronos.opengles.GL10;

public class FrameNode extends CameraNode {

	private final int frameX;
	private final int frameY;
	private final int frameWidth;
	private final int frameHeight;
	private final int textureSize;

	public FrameNode(Context context, BitmapRes bitmapRes, Coordinate coord, int frameX, int frameY, int frameWidth, int frameHeight, int textureSize) {
		super(context, coord, bitmapRes);
		this.frameX = frameX;
		this.frameY = frameY;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.textureSize = textureSize;
	}

	@Override
	protected void draw(GL10 gl) {
		final float left = getScreenLeft();
		final float top = getScreenTop();
		final float right = getScreenRight();
		final float bottom = getScreenBottom();
		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE expects colors already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GlRenderHelper.drawTextureRegion(gl, left, top, right, bottom, elements[0].getTextureId(), frameX, frameY, frameWidth, frameHeight, textureSize, 1.0f, 1.0f, 1.0f, getAlpha());
		gl.glDisable(GL10.GL_BLEND);
	}
}
