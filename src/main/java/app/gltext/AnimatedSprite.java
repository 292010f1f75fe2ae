/*
 * Moves one textured quad, an AnimatedButton, on and off the screen, bobs it while idle and
 * flickers its alpha while drawn. `playFrames` starts a slide that `update` then advances by one
 * step per call, easing the quad from a screen edge toward (originX, originY). `update` and
 * `playFrames` are synchronized on the sprite so a slide cannot restart in the middle of a step.
 * `draw` computes the alpha each frame from the flicker state. The touch handlers forward to the
 * quad only while no slide is running.
 */
package app.gltext;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedSprite extends GlView {

  public enum Direction {
    NONE, LEFT, LEFT_TOP, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM
  }

  private enum AnimationPhase {
    NONE, FRAME_IN, FRAME_OUT
  }

  /**
   * Resting position and screen size are fixed at construction and define both ends of every
   * slide.
   */
  private final float screenWidth;
  private final float screenHeight;
  private final float originX;
  private final float originY;
  private LayoutDirection.Callback listener;
  private AnimatedButton quad;
  private Easing inEasing = Easing.OUT_BACK;
  private Easing outEasing = Easing.IN_BACK;

  /**
   * Recomputed on every draw: the flicker value while animating is set, otherwise 1.
   */
  float alpha;
  private AnimationPhase phase = AnimationPhase.NONE;
  private Direction direction = Direction.NONE;
  /**
   * Tint and extra alpha factor passed to the quad's draw; all are 1 unless changed.
   */
  private float red = 1, green = 1, blue = 1, alpha2 = 1;
  /**
   * Stays 0 until setMaxFrames is called, and is passed straight to the quad's draw.
   */
  private int maxFrames;
  private int elapsedFrames;
  private int durationFrames;

  // アニメーションに使う変数
  private boolean animating;
  private boolean spinning;
  /**
   * flickerBase is the alpha at the start and end of a flicker cycle; flickerFrames is its length
   * in draw calls.
   */
  private float flickerBase = 1;
  private int flickerFrames = 64;
  /**
   * spinSpeed is radians per frame for the idle bob; bobAmplitude is a fraction of the quad
   * height.
   */
  private float spinSpeed = 0.11f, bobAmplitude = 0.03f;
  private int spinCount;
  private int frameIndex;

  public AnimatedSprite(Context context, BitmapRes resource, int screenWidth, int screenHeight,
      float originX, float originY, AnimatedButton.ScaleBy scale, float division,
      TextureRegion... regions) {
    super(context, resource);
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.originX = originX;
    this.originY = originY;
    quad = new AnimatedButton(originX, originY, scale, division, regions);
  }

  public AnimatedSprite(Context context, BitmapRes resource, int screenWidth, int screenHeight,
      float originX, float originY, float horizontal, float vertical, TextureRegion... regions) {
    super(context, resource);
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.originX = originX;
    this.originY = originY;
    quad = new AnimatedButton(originX, originY, horizontal, vertical, regions);
  }

  /**
   * Advances the quad's own animation and calls the onFrameChanged hook before positioning, so
   * subclasses run every frame, even when idle.
   */
  @Override public final synchronized void update() {
    quad.advanceAnimation();
    onFrameChanged();

    if (phase == AnimationPhase.NONE) {
      if (spinning) {
        // Cosine bob around originY. With height 100, amplitude 0.03 and speed 0.11, y swings ±3
        // and one cycle takes about 57 frames.
        quad.y = originY + (float) Math.cos(spinCount * spinSpeed) * quad.height * bobAmplitude;
        spinCount++;
      }
      return;
    }

    // Progress runs from 0 to exactly 1: with 25 frames, elapsedFrames goes 0..25 and the phase
    // ends on the 26th call.
    final float pos = (float) elapsedFrames / durationFrames;
    float eased = 0;
    switch (phase) {
      case FRAME_IN: {
        eased = inEasing.ease(pos);
        break;
      }
      case FRAME_OUT: {
        eased = 1 - outEasing.ease(pos);
        break;
      }
    }

    switch (direction) {
      // No direction means no slide: the quad snaps to its origin and the phase ends at once.
      case NONE: {
        quad.x = originX;
        quad.y = originY;
        phase = AnimationPhase.NONE;
        break;
      }
      case LEFT: {
        // Interpolates from -width/2 at eased 0 to originX at eased 1. With originX 200 and width
        // 100, eased 0.5 gives 0.5*250 - 50 = 75.
        quad.x = eased * (originX + quad.width * 0.5f) - quad.width * 0.5f;
        quad.y = originY;
        break;
      }
      case RIGHT: {
        // eased 0 gives screenWidth + width/2, just past the right edge; eased 1 gives originX.
        quad.x = eased * (originX - screenWidth - quad.width * 0.5f)
            + (screenWidth + quad.width * 0.5f);
        quad.y = originY;
        break;
      }
      case TOP: {
        quad.x = originX;
        // Starts at screenHeight + height/2 and ends at originY, so TOP enters from the top edge
        // of a y-up screen.
        quad.y = eased * (originY - screenHeight - quad.height * 0.5f)
            + (screenHeight + quad.height * 0.5f);
        break;
      }
      case BOTTOM: {
        quad.x = originX;
        quad.y = eased * (originY + quad.height * 0.5f) - quad.height * 0.5f;
        break;
      }
      case LEFT_TOP: {
        quad.x = eased * (originX + quad.width * 0.5f) - quad.width * 0.5f;
        quad.y = eased * (originY - screenHeight - quad.height * 0.5f)
            + (screenHeight + quad.height * 0.5f);
        break;
      }
      case RIGHT_TOP: {
        quad.x = eased * (originX - screenWidth - quad.width * 0.5f)
            + (screenWidth + quad.width * 0.5f);
        quad.y = eased * (originY - screenHeight - quad.height * 0.5f)
            + (screenHeight + quad.height * 0.5f);
        break;
      }
      case LEFT_BOTTOM: {
        quad.x = eased * (originX + quad.width * 0.5f) - quad.width * 0.5f;
        quad.y = eased * (originY + quad.height * 0.5f) - quad.height * 0.5f;
        break;
      }
      case RIGHT_BOTTOM: {
        quad.x = eased * (originX - screenWidth - quad.width * 0.5f)
            + (screenWidth + quad.width * 0.5f);
        quad.y = eased * (originY + quad.height * 0.5f) - quad.height * 0.5f;
        break;
      }
      default: {
        break;
      }
    }

    // Counted after positioning so the last step places the quad at progress 1. A FRAME_OUT that
    // finishes also hides the sprite.
    elapsedFrames++;
    if (elapsedFrames > durationFrames) {
      if (phase == AnimationPhase.FRAME_OUT) {
        setVisible(false);
      }
      phase = AnimationPhase.NONE;
    }
  }

  protected final float getBoundsWidth() {
    return quad.getScale() * quad.getAlpha();
  }

  public void moveTo(float x, float y) {
    quad.move(x, y);
  }

  public final void play(Direction direction) {
    playFrames(direction, 25);
  }

  /**
   * Clamping the frame count to at least 1 keeps the progress division in update from dividing by
   * zero.
   */
  public final synchronized void playFrames(Direction direction, int frames) {
    phase = AnimationPhase.FRAME_IN;
    this.direction = direction;
    elapsedFrames = 0;
    durationFrames = frames < 1 ? 1 : frames;

    // Shown at once so the first eased frame draws the quad at its start edge.
    setVisible(true);
  }

  public final float getHeight() {
    return quad.height;
  }

  protected final float getScaledHeight() {
    return quad.getHeightRatio();
  }

  public final boolean isAnimating() {
    return phase != AnimationPhase.NONE;
  }

  public void setAnimating(boolean animating) {
    this.animating = animating;
  }

  public final void setDirection(Direction direction) {
    this.direction = direction;
  }

  public final void setTransform(TouchListener buttonListener) {
    quad.setListener(buttonListener);
  }

  protected void onFrameChanged() {
  }

  /**
   * Refreshing replays the slide from the same edge as before.
   */
  @Override public void refresh() {
    play(direction);
  }

  public void setSpinning(boolean spinning) {
    this.spinning = spinning;
  }

  public void setSpinSpeed(float speed) {
    // Takes hundredths of a radian per frame, so 11 becomes 0.11.
    this.spinSpeed = speed / 100F;
  }

  public final float getWidth() {
    return quad.width;
  }

  protected final float getScaledTop() {
    return quad.getWidthRatio();
  }

  public final float getX() {
    return quad.x;
  }

  public final float getY() {
    return quad.y;
  }

  public final void setListener(LayoutDirection.Callback listener) {
    this.listener = listener;
  }

  //////////////////// Touch Events

  @Override public final boolean canCancel(float x, float y) {
    // Touch is ignored while a slide runs; spinning alone does not block it.
    return !isAnimating() && quad.cancelPress();
  }

  @Override public final boolean handleDown(float x, float y) {
    return !isAnimating() && quad.press(x, y);
  }

  @Override public final boolean handleMove(float x, float y) {
    return !isAnimating() && quad.dragOut(x, y);
  }

  /**
   * Requires setListener to have been called before a release lands on the quad, since the
   * listener is invoked without a null check.
   */
  @Override public final boolean handleUp(float x, float y) {
    if (!isAnimating() && quad.release(x, y)) {
      listener.onChange(this, -1000);
      return true;
    }
    return false;
  }

  /**
   * Draws the current frame with blending. While {@link #animating} is set, the alpha follows a
   * triangle wave that starts at flickerBase, peaks at flickerBase + 1 and falls back, restarting
   * after frameIndex passes flickerFrames.
   *
   * @param gl the GL10 context for rendering
   */
  @Override protected void draw(GL10 gl) {
    gl.glEnable(GL10.GL_BLEND);
    // Source color is added unscaled and the destination is scaled by one minus source alpha,
    // which suits colors already multiplied by alpha.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    if (animating) {
      final float flickerAlpha = (float) frameIndex / flickerFrames;
      // frameIndex runs 0..65 and then wraps. With base 1, alpha is 1 at index 0, 2 at index 32
      // and 1 at index 64.
      frameIndex = frameIndex > flickerFrames ? 0 : frameIndex + 1;
      alpha =
          (
              flickerAlpha <= 0.5 ? flickerBase + flickerAlpha * 2.0f
                  : 1.0f - (flickerAlpha - 0.5f) * 2.0f + flickerBase
          );
    } else {
      alpha = 1;
    }

    quad.draw(gl, elements[0].getTextureId(), maxFrames, red, green, blue,
        alpha2 * alpha * getAlpha());

    gl.glDisable(GL10.GL_BLEND);
  }

  public void setMaxFrames(int maxFrames) {
    final int total = quad.getRegions().length;
    // Clamped to the number of regions: asking for 10 with 4 regions stores 4.
    this.maxFrames = maxFrames > total ? total : maxFrames;
  }
}
