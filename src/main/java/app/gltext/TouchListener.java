/*
 * Callbacks a TouchableSprite makes as a press starts, completes, leaves or is cancelled.
 */
package app.gltext;

public interface TouchListener {
	void onPress();
	void onClick();
	void onDragOut();
	void cancel();
}
