/*
 * Describes a pixel rectangle inside a square texture and precomputes its texture coordinates as
 * fractions of the texture size, e.g. x 64 and width 128 in a 512 texture give u 0.125 and uWidth
 * 0.25.
 */
package app.gltext;

public class TextureRegion {

	public final int x, y, width, height, textureSize;
	public final float u, v, uWidth, vHeight;

	public TextureRegion(int x, int y, int w, int h, int textureSize) {
		// Zero sizes are refused because each one later serves as a divisor.
		if (w == 0) {
			throw new IllegalArgumentException("w is not allowed 0.");
		}
		if (h == 0) {
			throw new IllegalArgumentException("h is not allowed 0.");
		}
		if (textureSize == 0) {
			throw new IllegalArgumentException("textureSize is not allowed 0.");
		}
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.u = (float) x / (float) textureSize;
		this.v = (float) y / (float) textureSize;
		this.uWidth = (float) w / (float) textureSize;
		this.vHeight = (float) h / (float) textureSize;
		this.textureSize = textureSize;
	}

	public final float getHeightOverWidth() {
		return (float) height / (float) width;
	}
	
	public final float getWidthOverHeight() {
		return (float) width / (float) height;
	}

}
