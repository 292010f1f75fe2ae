/*
 * A screen made of ordered layers, beginning with a FadeController base layer that clearLayers
 * always restores at index 0. The scene draws the layers in list order and sends touch events from
 * the last layer to the first, stopping at the first visible layer that handles them. The fade-out
 * callback disables the scene, after which GLRenderingView stops drawing it and passing it input.
 * Helper methods find GlSlidePanel layers by class and visibility, so that back presses reach the
 * top-most visible panel.
 */
package app.gltext;

import android.content.Context;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Scene implements Iterable<LayoutDirection>, FadeController.FadeListener {

  private final Context context;
  private boolean enabled = true;
  private boolean inputBlocked = false;
  /**
   * Read by GLRenderingView after a context change: unloaded scenes get their textures at once,
   * loaded ones through the background reloader.
   */
  private boolean loaded = false;

  private FadeController baseLayer;
  /**
   * Copy-on-write, so drawing on the GL thread can iterate while layers are added or cleared
   * elsewhere.
   */
  private List layers = new CopyOnWriteArrayList();

  public Scene(Context context) {
    this.context = context;
    baseLayer = new FadeController(context);
    baseLayer.setListener(this);
    layers.add(baseLayer);
  }

  public final void addLayer(LayoutDirection layer) {
    layers.add(layer);
  }

  /**
   * The base layer is re-added so the scene keeps its fade callback after clearing.
   */
  public final void clearLayers() {
    layers.clear();
    layers.add(baseLayer);
  }

  protected void draw(GL10 gl) {
    for (LayoutDirection layer : (List<LayoutDirection>) layers) {
      layer.render(gl);
    }
  }

  /**
   * Only layers that are already visible receive onActivate.
   */
  public void activate() {
    baseLayer.setVisible(true);
    for (LayoutDirection layer : (List<LayoutDirection>) layers) {
      if (layer.isVisible()) {
        layer.onActivate();
      }
    }
  }

  public void deactivate() {
    baseLayer.setVisible(true);
    for (LayoutDirection layer : (List<LayoutDirection>) layers) {
      if (layer.isVisible()) {
        layer.onDeactivate();
      }
    }
  }

  public void refresh() {
    for (LayoutDirection layer : (List<LayoutDirection>) layers) {
      if (layer.isVisible()) {
        layer.refresh();
      }
    }
  }

  public final Context getContext() {
    return context;
  }

  @Override public void onFadeIn() {

  }

  protected final String getString2(int resId) {
    return context.getString(resId);
  }

  /**
   * Returns the top-most active GlSlidePanel by walking backwards from the end, or null if none is
   * active.
   */
  protected GlSlidePanel getNavigator() {
    // Starting at size() places the iterator after the last layer, so previous() walks from the
    // top down.
    ListIterator iterator = listIterator(size());
    while (iterator.hasPrevious()) {
      Class<GlSlidePanel> clazz = GlSlidePanel.class;
      LayoutDirection layer = (LayoutDirection) iterator.previous();
      // isAssignableFrom also matches subclasses of GlSlidePanel.
      if (clazz.isAssignableFrom(layer.getClass())) {
        if (layer.isVisible()) {
          return (GlSlidePanel) layer;
        }
      }
    }
    return null;
  }

  /**
   * Hides every panel layer, visible or not.
   */
  public void dismissNavigators() {
    for (Iterator i = iterator(); i.hasNext(); ) {
      Class<GlSlidePanel> clazz = GlSlidePanel.class;
      LayoutDirection layer = (LayoutDirection) i.next();
      if (clazz.isAssignableFrom(layer.getClass())) {
        layer.setVisible(false);
      }
    }
  }

  protected boolean allNavigatorsInactive() {
    for (Iterator i = iterator(); i.hasNext(); ) {
      Class<GlSlidePanel> clazz = GlSlidePanel.class;
      LayoutDirection layer = (LayoutDirection) i.next();
      if (clazz.isAssignableFrom(layer.getClass())) {
        if (layer.isVisible()) {
          return false;
        }
      }
    }
    return true;
  }

  public final boolean isLoaded() {
    return loaded;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  protected void dispatchCancel(float x, float y) {
    // From the top layer down; the first visible layer that returns true stops the search, so
    // layers beneath never see the event.
    for (int i = layers.size() - 1; i >= 0; i--) {
      if (((LayoutDirection) layers.get(i)).isVisible()) {
        if (((LayoutDirection) layers.get(i)).canCancel(x, y)) {
          break;
        }
      }
    }
  }

  protected void dispatchDown(float x, float y) {
    for (int i = layers.size() - 1; i >= 0; i--) {
      if (((LayoutDirection) layers.get(i)).isVisible()) {
        if (((LayoutDirection) layers.get(i)).handleDown(x, y)) {
          break;
        }
      }
    }
  }

  protected void dispatchMove(float x, float y) {
    for (int i = layers.size() - 1; i >= 0; i--) {
      if (((LayoutDirection) layers.get(i)).isVisible()) {
        if (((LayoutDirection) layers.get(i)).handleMove(x, y)) {
          break;
        }
      }
    }
  }

  @Override public Iterator<LayoutDirection> iterator() {
    return layers.iterator();
  }

  protected void dispatchUp(float x, float y) {
    for (int i = layers.size() - 1; i >= 0; i--) {
      if (((LayoutDirection) layers.get(i)).isVisible()) {
        if (((LayoutDirection) layers.get(i)).handleUp(x, y)) {
          break;
        }
      }
    }
  }

  protected boolean isBackAllowed() {
    return !inputBlocked;
  }

  /**
   * The back key goes to the top-most active panel.
   */
  protected void dispatchBack() {
    GlSlidePanel navigator = getNavigator();
    if (navigator != null) {
      navigator.onBackPressed();
    }
  }

  public ListIterator listIterator(int index) {
    return layers.listIterator(index);
  }

  /**
   * Disabling the scene removes it from drawing and from touch, back and menu dispatch in
   * GLRenderingView.
   */
  @Override public void onFadeOut() {
    this.enabled = false;
  }

  protected boolean isMenuAllowed() {
    return !inputBlocked;
  }

  /**
   * Coordinates already have y flipped to the bottom-left origin by GLRenderingView.
   */
  protected boolean onTouch(MotionEvent event) {
    final float x = event.getX();
    final float y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        dispatchDown(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
        dispatchMove(x, y);
        break;
      case MotionEvent.ACTION_UP:
        dispatchUp(x, y);
        break;
      case MotionEvent.ACTION_CANCEL:
        dispatchCancel(x, y);
        break;
      default:
        break;
    }

    // The result tells GLRenderingView whether to stop offering the event to lower scenes; a
    // blocked scene always returns false.
    return !inputBlocked;
  }

  /**
   * Each layer, the base layer included, is made visible before fade(step) is applied.
   */
  public final void fadeLayers(float step) {
    for (LayoutDirection layer : (List<LayoutDirection>) layers) {
      layer.setVisible(true);
      layer.fade(step);
    }
  }

  public final void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public final void setInputBlocked(boolean inputBlocked) {
    this.inputBlocked = inputBlocked;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * True if any active GlSlidePanel is not one of the given ones. The comparison is by identity;
   * with no arguments this means any active popup at all.
   */
  protected boolean hasOtherNavigator(GlSlidePanel... currentNavigator) {
    for (Iterator i = iterator(); i.hasNext(); ) {
      Class<GlSlidePanel> clazz = GlSlidePanel.class;
      LayoutDirection layer = (LayoutDirection) i.next();
      if (clazz.isAssignableFrom(layer.getClass())) {
        if (layer.isVisible()) {
          boolean exist = false;
          for (GlSlidePanel navigator : currentNavigator) {
            if (layer == navigator) {
              exist = true;
              break;
            }
          }
          if (!exist) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public int size() {
    return layers.size();
  }

  public interface SceneNavigator {
    enum TransitionTiming {
      IMMEDIATELY, FADE_IN, FADE_OUT
    }

    enum TransitionDirection {
      FORWARD, BACK, ACTIVITY_RESTART, DATA_RELOAD, QUIT_APP
    }

    void navigate(Scene currentScene, TransitionDirection direction,
        TransitionTiming timing, Object... optionalEventData);
  }
}
