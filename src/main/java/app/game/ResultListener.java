/*
 * Callback contract for stage outcomes: a result carrying the stage, a NO/YES flag and a Scene,
 * plus reset and finish notifications.
 */
package app.game;

import app.game.menu.MapStage;
import app.gltext.Scene;

public interface ResultListener {
    void onResult(MapStage mapStage, Flag noYes, Scene screenResult);

    void onReset();

    void onFinish();

    enum Flag {
        @SuppressWarnings("PublicField") NO ,
        @SuppressWarnings("PublicField") YES,
        ;
    }
}
