/*
 * Fills a fixed rectangle with a four-corner gradient whose hues drift slowly, giving a moving
 * color wave. The corners sit at hue offsets 10, 0, 40 and 50 from a shared base hue that steps up
 * by one every sixth frame.
 */
package app.dialog;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.GlRenderHelper;
import app.gltext.LayoutDirection;
import app.util.AppUtils;

public class ColorWaveView extends LayoutDirection {

	private final float x;
	private final float y;
	private final float width;
	private final float height;
	private int frameCount;
	private int hue = 160;
	/**
	 * These arrays start out holding hue, saturation and value numbers; the first draw converts
	 * them to colors in place before they are used.
	 */
	private final float[] cornerColor1 = new float[]{hue(), 153, 255, 1};
	private final float[] cornerColor2 = new float[]{hue, 153, 255, 1};
	private final float[] cornerColor3 = new float[]{hue40(), 153, 255, 1};
	private final float[] cornerColor4 = new float[]{hue50(), 153, 255, 1};

	public ColorWaveView(Context context, float x, float y, float width, float height) {
		super(context);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	private int hue50() {
		return hue + 50;
	}

	private int hue() {
		return hue + 10;
	}

	private int hue40() {
		return hue + 40;
	}
	@Override
	protected void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		frameCount++;
		// True on frames 1, 7, 13 and so on, so the very first draw already recomputes the colors.
		if (frameCount % 6 == 1) {
			hue++;
			AppUtils.helper.hsvToRgb(hue(), 153, 255, cornerColor1);
			AppUtils.helper.hsvToRgb(hue, 153, 255, cornerColor2);
			AppUtils.helper.hsvToRgb(hue40(), 153, 255, cornerColor3);
			AppUtils.helper.hsvToRgb(hue50(), 153, 255, cornerColor4);
		}

		GlRenderHelper.fillGradientRect(gl, x, y, width, height, cornerColor1, cornerColor2, cornerColor3, cornerColor4);
		gl.glDisable(GL10.GL_BLEND);
	}
}
