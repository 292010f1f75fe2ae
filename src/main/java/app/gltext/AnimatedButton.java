/*
 * Models a touchable on-screen button whose drawn size shrinks when pressed and springs back
 * afterwards, along with the texture regions drawn to fill it. The touch calls press, dragOut,
 * release and cancelPress change the pressed flag, restart the size animation and notify the
 * listener. advanceAnimation must then be called once per frame to move the current size toward
 * the target, and draw renders at that current size. Locking dims the button and refuses touches;
 * disabling also stops both drawing and animation.
 */
package app.gltext;

import javax.microedition.khronos.opengles.GL10;

public final class AnimatedButton {

	/**
	 * Size at the moment the running animation began; advanceAnimation interpolates from this
	 * value to the target fields.
	 */
	private float startWidth;
	private float startHeight;
	private float targetWidth;
	private float targetHeight;
	private float currentWidth;
	private float currentHeight;
	private TextureRegion[] regions;
	private int frame;
	boolean pressed;
	private boolean animating;
	private TouchListener listener;
	public float x;
	public float y;
	public boolean dirty = false;
	private boolean enabled = true;
	private boolean locked = false;
	/**
	 * Rest size, set once by the constructor; hit testing always uses it, and every animation back
	 * to rest targets it.
	 */
	public final float width;
	public final float height;
	private float scale = 1;
	private float alpha = 1;
	/**
	 * Length of one animation in frames: advanceAnimation puts frames 0 to 30 on the curve and
	 * stops at frame 31.
	 */
	private int durationFrames = 30;
	
	/**
	 * Pressed target size as a fraction of rest size, e.g. a rest width of 100 becomes 80.
	 */
	private float pressedSizeRatio = 0.8f;
	/**
	 * Colour multiplier while pressed; draw multiplies RGB by alpha times this value, so a pressed
	 * unlocked button draws at 0.7 brightness.
	 */
	private float pressedScale = 0.7f;
	private float disabledAlpha = 0.4f;
	
	private Easing easing = Easing.BUTTON_PUSH;

	public AnimatedButton(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.currentWidth = this.width = w;
		this.currentHeight = this.height = h;
	}

	/**
	 * With HEIGHT, num is the height and the width follows the first region's aspect ratio, e.g. a
	 * 200 by 100 region with num 50 gives 100 by 50; any other value treats num as the width.
	 */
	public AnimatedButton(float x, float y, ScaleBy scale, float num, TextureRegion... regions) {
		this.x = x;
		this.y = y;
		switch(scale) {
		case HEIGHT: {
			this.currentWidth = this.width = regions[0].getWidthOverHeight() * num;
			this.currentHeight = this.height = num;
			break;
		}
		default: {
			this.currentWidth = this.width = num;
			this.currentHeight = this.height = regions[0].getHeightOverWidth() * num;
		}
		}				
		this.regions = regions;
	}

	public AnimatedButton(float x, float y, float w, float h, TextureRegion... regions) {
		this.x = x;
		this.y = y;
		this.currentWidth = this.width = w;
		this.currentHeight = this.height = h;
		this.regions = regions;
	}
	
	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Edges are exclusive, and the rest size is used even while the button is shrunk, so the hit
	 * area does not shrink with the drawn button.
	 */
	private boolean containsPoint(float x, float y) {
		if (this.x - this.width / 2 < x
				&& x < this.x + this.width / 2
				&& this.y - this.height / 2 < y
				&& y < this.y + this.height / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when an active press was cancelled, so callers can tell whether the event
	 * was consumed.
	 */
	public boolean cancelPress() {
		if (enabled && !locked && pressed) {
			pressed = false;
			animateToRest();
			if (listener != null) {
				listener.cancel();
			}
			return true;
		}
		return false;
	}
	
	public boolean press(float x, float y) {
		if (enabled && !locked && containsPoint(x, y)) {
			pressed = true;
			animatePress();
			if (listener != null) {
				listener.onPress();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Ends a press without a click once the pointer leaves the rest bounds.
	 */
	public boolean dragOut(float x, float y) {
		if (enabled && !locked && pressed && !containsPoint(x, y)) {
			pressed = false;
			animateToRest();
			if (listener != null) {
				listener.onDragOut();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A click fires only if the pointer is still inside on release; otherwise this returns false
	 * and pressed stays set until dragOut or cancelPress.
	 */
	public boolean release(float x, float y) {
		if (enabled && !locked && pressed && containsPoint(x, y)) {
			pressed = false;
			animateToRest();
			if (listener != null) {
				listener.onClick();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * An i of 0 draws every region stacked in the same bounds, while a positive i draws only
	 * regions[i - 1]; RGB is scaled by alpha times scale, and a is passed unchanged.
	 */
	public void draw(GL10 gl, int textureId, int i, float r, float g, float b, float a) {
		if (enabled) {
			float left = x - (currentWidth / 2);
			float top = y + (currentHeight / 2);
			float right = x + (currentWidth / 2);
			float bottom = y - (currentHeight / 2);
			float f = alpha * scale;
			if (i == 0) {
				for (TextureRegion reg : regions) {
					GlRenderHelper.drawTextureBounds(gl, left, top, right, bottom, textureId, reg, r * f, g * f, b * f, a);
				}
			}
			else {
				GlRenderHelper.drawTextureBounds(gl, left, top, right, bottom, textureId, regions[i - 1], r * f, g * f, b * f, a);
			}
		}
	}

	/**
	 * Animates from the current size back to rest; the colour scale returns to 1 at once rather
	 * than over the frames.
	 */
	synchronized void animateToRest() {
		this.targetWidth = this.width;
		this.targetHeight = this.height;
		this.startWidth = this.currentWidth;
		this.startHeight = this.currentHeight;
		this.scale = 1f;
		this.frame = 0;
		this.animating = true;
	}
	
	/**
	 * Like animateToRest, but starts from the given size, e.g. passing 0, 0 grows the button from
	 * nothing to its rest size.
	 */
	synchronized void animateFrom(float startWidth, float startHeight) {
		this.targetWidth = this.width;
		this.targetHeight = this.height;
		this.startWidth = startWidth;
		this.startHeight = startHeight;
		this.scale = 1f;
		this.frame = 0;
		this.animating = true;
	}
	
	float getScale() {
		return scale;
	}
	
	public float getHeightRatio() {
		return currentHeight / height;
	}
	
	TextureRegion[] getRegions() {
		return regions;
	}
	
	float getAlpha() {
		return alpha;
	}
	
	float getHeight() {
		return currentHeight;
	}
	
	float getWidth() {
		return currentWidth;
	}

	/**
	 * Current width over rest width, e.g. 0.8 at the end of a press; TextCache.drawButton uses the
	 * two ratios to scale a label with the button.
	 */
	float getWidthRatio() {
		return currentWidth / width;
	}

	public boolean isLocked() {
		return locked;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Snaps to rest size and full colour but leaves the animating flag as it is, so a running
	 * animation overwrites the size on the next advanceAnimation.
	 */
	public void reset() {
		this.currentWidth = this.width;
		this.currentHeight = this.height;
		this.scale = 1f;
	}
	
	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	/**
	 * A locked button keeps drawing, but at disabledAlpha brightness, and it ignores touches.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		this.alpha = locked ? disabledAlpha : 1f;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Shrinks from the current size rather than the rest size, so a press during a release
	 * animation continues from wherever the size is.
	 */
	synchronized void animatePress() {
		this.targetWidth = this.width * pressedSizeRatio;
		this.targetHeight = this.height * pressedSizeRatio;
		this.startWidth = this.currentWidth;
		this.startHeight = this.currentHeight;
		this.scale = pressedScale;
		this.frame = 0;
		this.animating = true;
	}
	
	public synchronized void advanceAnimation() {
		if (enabled && animating) {
			// Progress is frame over 30, eased by the curve; on the frame after the last, the
			// eased value is replaced with exactly 1 so the size lands on the target, e.g. exactly
			// 80 for a pressed rest width of 100.
			float frameProgress = easing.ease((float) frame / (float) durationFrames);
			if (frame > durationFrames) {
				animating = false;
				frameProgress = 1;
			}
			currentWidth = (targetWidth - startWidth) * frameProgress + startWidth;
			currentHeight = (targetHeight - startHeight) * frameProgress + startHeight;
			frame++;
		}
	}

	/**
	 * Chooses which dimension the num argument of the ScaleBy constructor gives.
	 */
	public enum ScaleBy {
		WIDTH,
		HEIGHT
	}
	
}
