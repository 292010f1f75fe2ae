/*
 * Callback contract that hands a listener a GlView together with one of three frame events.
 */
package app.game;

import app.gltext.GlView;

public interface FrameListener {
    void onFrame(GlView view, FrameListener.FrameEvent eventName);

    enum FrameEvent {
        NONE(),
        FRAME_IN(),
        FRAME_OUT();
    }
}
