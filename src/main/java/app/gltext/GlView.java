/*
 * Base for views that own an array of bitmap resources, loading or unloading all of them together
 * when asked with a GL context.
 */
package app.gltext;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for all layout elements that have associated bitmap resources.
 * Manages textures and bitmap element loading/unloading.
 */
public abstract class GlView extends LayoutDirection {
    /**
     * Holds the constructor's varargs array directly, so replaceElement writes into the array the
     * caller passed, if one was passed.
     */
    protected final BitmapRes[] elements;

    protected GlView(Context context, BitmapRes... elements) {
        super(context);
        this.elements = elements;
    }

    @Override
    final void loadTextures(Context context, GL10 gl) {
        for (BitmapRes bitmapRes : this.elements) {
            bitmapRes.load(context, gl);
        }
    }

    public final BitmapRes getElement(int index) {
        return this.elements[index];
    }

    public final int getElementCount() {
        return this.elements.length;
    }

    /**
     * Swaps one slot: the old resource is unloaded unless keepOld is set, the new one is unloaded,
     * stored and then loaded. The index must be within the array.
     */
    final void replaceElement(Context context, GL10 gl, int index, BitmapRes newElement, boolean keepOld) {
        if (!keepOld) {
            this.elements[index].unload(gl);
        }
        newElement.unload(gl);
        this.elements[index] = newElement;
        newElement.load(context, gl);
    }

    @Override
    final void unloadTextures(GL10 gl) {
        for (BitmapRes bitmapRes : this.elements) {
            bitmapRes.unload(gl);
        }
    }
}
