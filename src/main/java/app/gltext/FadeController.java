/*
 * A layout element that draws nothing and forwards fade completion to a listener. setListener must
 * be called before a fade finishes, or the callbacks dereference null.
 */
package app.gltext;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

final class FadeController extends LayoutDirection {
    private FadeListener listener;

    FadeController(Context context) {
        super(context);
    }

    void setListener(FadeListener newListener) {
        this.listener = newListener;
    }

    @Override
    protected void draw(GL10 gl10) {
    }

    @Override
    protected void onFadeInComplete() {
        this.listener.onFadeIn();
    }

    @Override
    protected void onFadeOutComplete() {
        this.listener.onFadeOut();
    }

    interface FadeListener {
        void onFadeOut();

        void onFadeIn();
    }
}
