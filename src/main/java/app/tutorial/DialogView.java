/*
 * A panel that draws nothing and reports every touch as handled while visible. showWith stores an
 * anchor panel, an animation flag and a MapStage, then shows the panel. dismiss hides it and
 * passes those same three values back to the DrawCallback.
 */
package app.tutorial;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.GlSlidePanel;
import app.game.menu.MapStage;

public class DialogView extends GlSlidePanel {

    private MapStage dataModel;
    private GlSlidePanel anchorView;
    private boolean animated;
    private GlSlidePanel.DrawCallback listener;

    DialogView(Context context) {
        super(context, 1, 1, 1.0f, 1.0f, 1.0f);
    }

    @Override
    public boolean onTouchCancel(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchMove(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchUp(float x, float y) {
        return true;
    }

    @Override
    protected void draw(GL10 gl) {

    }

    public void dismiss() {
        super.setVisible(false);
        // setListener must have been called before dismiss. The values handed back are whatever
        // the last showWith stored.
        listener.onEnd(this, animated, anchorView, dataModel);
    }

    public void setListener(GlSlidePanel.DrawCallback listener) {
        this.listener = listener;
    }

    public void showWith(GlSlidePanel glSlidePanel, boolean animated, MapStage map) {
        this.anchorView = glSlidePanel;
        this.animated = animated;
        this.dataModel = map;
        super.setVisible(true);
    }
}
