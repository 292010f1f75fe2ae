/*
 * Turns raw touch events into a press gesture on the sprite's rectangle. A press starts only on a
 * touch down inside the bounds. Moving outside ends it with onDragOut, lifting inside ends it with
 * onClick, and a cancel ends it with cancel. Each handler returns true when it acted on the event,
 * and the listener may be null.
 */
package app.gltext;

import android.content.Context;

public abstract class TouchableSprite extends Sprite {

	private boolean pressed;
	private TouchListener listener;
	private LayoutDirection.Callback animation;

	protected TouchableSprite(Context context, float x, float y, float width, float height,
			BitmapRes... bitmapRes) {
		super(context, x, y, width, height, bitmapRes);
	}

	private boolean isInside(float x, float y) {
		// Edges count as inside, and y is inside when it lies between bottom and top.
		return getLeft() <= x && x <= getRight() && getBottom() <= y && y <= getTop();
	}

	protected final boolean isPressed() {
		return pressed;
	}

	public final void setListener(TouchListener listener) {
		this.listener = listener;
	}

	public final void setAnimation(LayoutDirection.Callback callback) {
		animation = callback;
	}


	@Override
	public final boolean onTouchCancel(float x, float y) {
		if(pressed) {
			pressed = false;
			if (listener != null) {
				listener.cancel();
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onTouchDown(float x, float y) {
		if(isInside(x, y)) {
			pressed = true;
			if (listener != null) {
				listener.onPress();
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onTouchMove(float x, float y) {
		if(pressed && !isInside(x, y)) {
			pressed = false;
			if (listener != null) {
				listener.onDragOut();
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onTouchUp(float x, float y) {
		if(pressed && isInside(x, y)) {
			pressed = false;
			if (listener != null) {
				listener.onClick();
			}
			// Runs after the listener, with this sprite and -1000; setAnimation must have been
			// called first.
			animation.onChange(this, -1000);
			return true;
		}
		return false;
	}


}
