/*
 * An OpenGL ES 1.x surface view that acts as its own renderer. It draws a stack of Scenes from
 * first to last and offers touch and back keys to them from last to first. When onSurfaceChanged
 * sees a new GL context, it drops all textures and the texture cache, loads scenes not yet marked
 * loaded at once on the GL thread, and starts a background thread. That thread re-queues texture
 * loading for loaded scenes one at a time, blocking on a latch for each. Other threads use
 * uploadTexture and uploadTextureRegion the same way, queuing GL work and waiting on the latch
 * they pass in.
 */
package app.gltext;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.talderix.firebase.CrashlyticsLogger;

import logging.LogLevel;

public class GLRenderingView extends GLSurfaceView
    implements GLSurfaceView.Renderer, TextureUploader, Iterable<Scene> {

  /**
   * Copy-on-write list, so the GL thread can iterate while another thread adds scenes; each loop
   * sees a snapshot.
   */
  private final List scenes = new CopyOnWriteArrayList();

  /**
   * Public static capability flags, set in onSurfaceCreated from the renderer and extension
   * strings.
   */
  public static boolean drawTextureSupported2;
  private GLSurfaceChangedListener surfaceChangedListener;
  private TextureLoadListener drawTextureSupported;
  /**
   * The GL object seen by the last onSurfaceChanged. Its identity is compared to detect a new
   * context; it starts null, so the first surface change always reloads.
   */
  private GL10 glContext;
  private int viewWidth;
  private int viewHeight;

  private long lastFrameNanos;

  public static boolean isMaliGxxVdp;

  public static boolean isMali400Vdp;

  public GLRenderingView(Context context) {
    super(context);
    setRenderer(this);
    glContext = null;
  }

  /**
   * Runs on the GL thread. It synchronously loads layers of scenes not yet loaded, reports
   * progress 0, switches to continuous rendering and then hands the rest to TextureLoader.
   */
  private void loadTextures(GL10 gl) {
    // テクスチャの全読み込みが必要となる場合
    for (Scene scene : (List<Scene>) scenes) {
      if (!scene.isLoaded()) {
        for (LayoutDirection layer : (Iterable<LayoutDirection>) scene) {
          layer.loadTextures(getContext(), gl);
        }
      }
    }
    TextureLoadListener listener = drawTextureSupported;
    if (listener != null) {
      listener.onProgress(0);
    }
    setRenderMode(RENDERMODE_CONTINUOUSLY);
    new Thread(new TextureLoader(this)).start();
    logMessage("Non lazy loading Texture Done. Lazy load start.");
  }

  private static void logMessage(String x) {
    CrashlyticsLogger.logWithPriority(LogLevel.INFO, "GLRenderingView", x);
  }

  private static class TextureLoader implements Runnable {
    /**
     * Weak so the loader thread does not keep a detached view alive.
     */
    private final WeakReference viewRef;

    TextureLoader(GLRenderingView view) {
      viewRef = new WeakReference(view);
    }

    @Override public void run() {
      GLRenderingView view = (GLRenderingView) viewRef.get();
      if (view == null) {
        return;
      }
      TextureLoadListener listener = getTextureLoadListener(view);
      // The scene count is taken once at the start. Each loaded scene is reloaded on the GL thread
      // while this thread waits on that scene's latch.
      int total = getScenes(view).size();
      for (int i = 0; i < total; i++) {
        Scene scene = (Scene) getScenes(view).get(i);
        if (scene.isLoaded()) {
          CountDownLatch latch = new CountDownLatch(1);
          view.queueEvent(new GLRenderingView.ContextReloadTask(view, scene, latch));
          try {
            latch.await();
          } catch (InterruptedException e) {
            CrashlyticsLogger.error(e);
          }
        }
        if (listener != null) {
          // Reports fractional progress: with 3 scenes, 0.33, 0.67 and then 1.0. Each step
          // requests a render and pauses 50 ms so the progress can be drawn.
          listener.onProgress((float) (i + 1) / total);
          view.requestRender();
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            CrashlyticsLogger.error(e);
          }
        }
      }
      if (listener != null) {
        listener.onComplete();
      }
      logInfo("Lazy loading Texture Done. All texture loaded.");
    }
  }

  private static class RenderTask implements Runnable {
    private final WeakReference viewRef;
    private final BitmapRes texture;
    private final CountDownLatch latch;

    RenderTask(GLRenderingView view, BitmapRes texture, CountDownLatch latch) {
      viewRef = new WeakReference(view);
      this.texture = texture;
      this.latch = latch;
    }

    @Override public void run() {
      GLRenderingView view = (GLRenderingView) viewRef.get();
      if (view == null) {
        return;
      }
      // Unloads on the GL thread, then releases the caller waiting on the latch.
      texture.unload(GLRenderingView.getGlContext(view));
      latch.countDown();
    }
  }

  private static class DrawTask implements Runnable {
    private final WeakReference viewRef;
    private final GlView listener;
    private final int index;
    private final BitmapRes texture;
    private final boolean flag;
    private final CountDownLatch latch;

    DrawTask(GLRenderingView view, GlView listener, int index, BitmapRes texture, boolean flag,
        CountDownLatch latch) {
      viewRef = new WeakReference(view);
      this.listener = listener;
      this.index = index;
      this.texture = texture;
      this.flag = flag;
      this.latch = latch;
    }

    @Override public void run() {
      GLRenderingView view = (GLRenderingView) viewRef.get();
      if (view == null) {
        return;
      }
      // Swaps the element on the GL thread, where the current context is valid, then releases the
      // waiting caller.
      listener.replaceElement(view.getContext(), GLRenderingView.getGlContext(view), index, texture, flag);
      latch.countDown();
    }
  }

  private static class ContextReloadTask implements Runnable {
    private final Scene scene;
    private final CountDownLatch latch;
    private final WeakReference viewRef;

    ContextReloadTask(GLRenderingView view, Scene scene, CountDownLatch latch) {
      viewRef = new WeakReference(view);
      this.scene = scene;
      this.latch = latch;
    }

    @Override public void run() {
      GLRenderingView view = (GLRenderingView) viewRef.get();
      if (view == null) {
        return;
      }
      for (LayoutDirection layer : (Iterable<LayoutDirection>) scene) {
        layer.loadTextures(view.getContext(), GLRenderingView.getGlContext(view));
      }
      latch.countDown();
    }
  }

  /**
   * Queues a task that unloads the given texture; the caller may block on the latch until it has
   * run.
   */
  @Override public void uploadTexture(BitmapRes texture, CountDownLatch latch) {
    queueEvent(new GLRenderingView.RenderTask(this, texture, latch));
  }

  @Override public void uploadTextureRegion(GlView listener, int index, BitmapRes texture,
      boolean flag, CountDownLatch latch) {
    queueEvent(new GLRenderingView.DrawTask(this, listener, index, texture, flag, latch));
  }

  @Override public Iterator<Scene> iterator() {
    return scenes.iterator();
  }

  public final void addScene(Scene scene) {
    scenes.add(scene);
  }

  @Override public void onDrawFrame(GL10 gl) {
    long now = System.nanoTime();
    // Paces frames to about 60 per second: if the last frame began 10 ms ago, this sleeps (16.67 -
    // 10) = 6 ms. On the first frame lastFrameNanos is 0, so there is no sleep.
    long sleepMillis = (16666666L - (now - lastFrameNanos)) / 1000000L;
    lastFrameNanos = now;
    if (sleepMillis > 0) {
      try {
        Thread.sleep(sleepMillis);
      } catch (InterruptedException e) {
        CrashlyticsLogger.error(e);
      }
    }

    // 背景消去
    gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    // Scenes are drawn in list order, so later scenes appear on top; disabled scenes are skipped.
    for (Scene scene : (List<Scene>) scenes) {
      if (scene.isEnabled()) {
        scene.draw(gl);
      }
    }
  }

  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    viewWidth = width;
    viewHeight = height;

    // 2D としてプロジェクション設定
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Pixel-sized orthographic projection with the origin at the bottom left and y pointing up;
    // onTouchEvent flips touch y to match.
    gl.glOrthof(0, width, 0, height, 0.5f, -0.5f);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // A different GL object means a new context, in which old texture ids are not valid.
    if (glContext != gl) {
      logMessage("onSurfaceChanged -> GLContext changed. reload textures.");

      for (Scene scene : (List<Scene>) scenes) {
        for (LayoutDirection layer : (Iterable<LayoutDirection>) scene) {
          layer.unloadTextures(gl);
          layer.release();
        }
      }

      // GLContext が変化した場合は、キャッシュを含めてテクスチャの再構築が必要になる。
      for (Integer textureId : (Set<Integer>) GlRenderHelper.textureCache.keySet()) {
        GlRenderHelper.deleteTexture(gl, textureId);
      }
      GlRenderHelper.textureCache.clear();

      glContext = gl;
      // The listener is called with no null check, so it must be set before the surface first
      // changes.
      surfaceChangedListener.onContextState(GLSurfaceChangedListener.ContextState.TEXTURE_RELOAD);
      loadTextures(gl);
    } else {
      logMessage("onSurfaceChanged -> GLContext not changed.");
      surfaceChangedListener.onContextState(GLSurfaceChangedListener.ContextState.MAINTAIN);
    }
  }

  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    final String exts = gl.glGetString(GL10.GL_EXTENSIONS);
    // Also decides whether a non-fatal SceneException is recorded below.
    GLRenderingView.drawTextureSupported2 = exts.contains("draw_texture");
    String renderer = gl.glGetString(GL10.GL_RENDERER);

    isMaliGxxVdp = renderer.contains("Mali-G");
    isMali400Vdp = renderer.contains("Mali-400");

    String text = " drawTexture:" + drawTextureSupported2
        + " [renderer:"
        + renderer
        + "] {extensions:"
        + exts
        + "}";
    logMessage("onSurfaceCreated"
        + text
        + " isMaliGxxVdp:"
        + isMaliGxxVdp
        + " isMali400Vdp:"
        + isMali400Vdp
        + " "
        + Thread.currentThread());

    if (!drawTextureSupported2) {
      CrashlyticsLogger.recordThrowableOnly(
          new SceneException("drawTexture flag is false." + text));
    }
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    final float x = event.getX();
    // Flips y into the bottom-left origin of the projection. With a height of 1920, a touch at y
    // 100 becomes 1820.
    final float y = viewHeight - event.getY();
    event.setLocation(x, y);

    // Top scene first. Scene.onTouch returns true unless its input is blocked, so a blocked scene
    // lets the event fall through to the scenes beneath.
    for (int i = scenes.size() - 1; i >= 0; i--) {
      Scene scene = (Scene) scenes.get(i);
      if (scene.isEnabled()) {
        if (scene.onTouch(event)) {
          break;
        }
      }
    }

    // Always reports the event as consumed, so later events of the gesture keep coming to this
    // view.
    return true;
  }

  /**
   * Offers the event to the enabled Scenes from the top-most one down, stopping at the first
   * Scene that consumes it.
   */
  public void dispatchBackEvent() {
    // isBackAllowed is false only while the scene's input is blocked, so the key then passes to
    // the scene below.
    for (int i = scenes.size() - 1; i >= 0; i--) {
      Scene scene = (Scene) scenes.get(i);
      if (scene.isEnabled()) {
        if (scene.isBackAllowed()) {
          scene.dispatchBack();
          break;
        }
      }
    }
  }

  /**
   * Offers the event to the enabled Scenes from the top-most one down, stopping at the first
   * Scene that consumes it.
   */
  public void dispatchMenuEvent() {
    for (int i = scenes.size() - 1; i >= 0; i--) {
      Scene scene = (Scene) scenes.get(i);
      if (scene.isEnabled()) {
        if (scene.isMenuAllowed()) {
          break;
        }
      }
    }
  }

  public interface GLSurfaceChangedListener {
    enum ContextState {
      MAINTAIN, TEXTURE_RELOAD, SIZE_CHANGED
    }

    void onContextState(ContextState state);
  }

  public interface TextureLoadListener {
    void onProgress(float progress);

    void onComplete();
  }

  public final void setOnGLSurfaceChangedListener(GLSurfaceChangedListener listener) {
    this.surfaceChangedListener = listener;
  }

  public final void setOnTextureLoadListeners(
      TextureLoadListener drawTextureSupportedTextureLoadListener) {
    this.drawTextureSupported = drawTextureSupportedTextureLoadListener;
  }

  private static void logInfo(String x) {
    logMessage(x);
  }

  private static GL10 getGlContext(GLRenderingView view) {
    return view.glContext;
  }

  private static List getScenes(GLRenderingView view) {
    return view.scenes;
  }

  private static TextureLoadListener getTextureLoadListener(GLRenderingView view) {
    return view.drawTextureSupported;
  }
}
