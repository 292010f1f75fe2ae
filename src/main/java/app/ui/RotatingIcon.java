/*
 * Draws one icon spinning at the centre of the viewport, with its sprite, direction and speed
 * taken from the selected RotationMode. The angle comes from a counter that advances on each draw,
 * and all four touch handlers report every event as handled without acting on it.
 */
package app.ui;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.TextureRegion;
import app.images.GameImages;

public class RotatingIcon extends GlSlidePanel {

  /**
   * Each mode pairs a sprite with frameCount and stepAngle. The angle moves by stepAngle once
   * every frameCount draws, so the A modes turn 30 degrees every third draw and the B modes 8
   * degrees every draw; a negative step turns the other way.
   */
  public enum RotationMode {
    A_CLOCKWISE(       GameImages.gameImage,GameImages.gameImage.sprite1836x816w100, 3, 30),
    A_COUNTER_CLOCKWISE(GameImages.gameImage,GameImages.gameImage.sprite1936x816wNeg100, 3, -30),
    B_CLOCKWISE(       GameImages.gameImage,GameImages.gameImage.sprite1936x816w100, 1, 8),
    B_COUNTER_CLOCKWISE(GameImages.gameImage,GameImages.gameImage.sprite2036x816wNeg100, 1, -8);

    RotationMode(final BitmapRes texture, final TextureRegion icon, final int frameCount, final int stepAngle) {
      this.texture = texture;
      this.icon = icon;
      this.frameCount = frameCount;
      this.stepAngle = stepAngle;
    }

    static BitmapRes getTexture(final RotationMode mode) {
      return mode.texture;
    }

    static TextureRegion getIcon(final RotationMode mode) {
      return mode.icon;
    }

    static int getFrameCount(final RotationMode mode) {
      return mode.frameCount;
    }

    static int getStepAngle(final RotationMode mode) {
      return mode.stepAngle;
    }

    private final BitmapRes texture;
    private final TextureRegion icon;
    private final int frameCount;
    private final int stepAngle;
  }

  public RotatingIcon(final Context context, final int viewportWidth, final int viewportHeight) {
    super(context, viewportWidth, viewportHeight, 1.0F, 1.0F, 1.0F, new BitmapRes[] {GameImages.gameImage});

    // The icon is centred in the viewport, and its size is one seventh of the shorter side, passed
    // as both width and height. For example, 1080 by 1920 gives about 154.3.
    this.centerX = viewportWidth/2.0F;
    this.centerY = viewportHeight/2.0F;
    if (viewportWidth<viewportHeight) {
      this.radius = viewportWidth/7.0F;
    } else {
      this.radius = viewportHeight/7.0F;
    }
    super.setContentScale(0.4F);
  }

  /**
   * All four touch handlers return true and do nothing else.
   */
  @Override
  public final boolean onTouchCancel(final float touchX, final float touchY) {
    return true;
  }

  @Override
  public final boolean onTouchDown(final float touchX, final float touchY) {
    return true;
  }

  @Override
  public final boolean onTouchMove(final float touchX, final float touchY) {
    return true;
  }

  @Override
  public final boolean onTouchUp(final float touchX, final float touchY) {
    return true;
  }

  @Override
  protected void draw(final GL10 gl) {
    super.draw(gl);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    this.frameIndex++;
    int frameCount = RotationMode.getFrameCount(this.rotation);
    // Integer division holds the angle steady for frameCount draws before it steps.
    int angle = frameIndex /frameCount*RotationMode.getStepAngle(this.rotation);
    GlRenderHelper.drawRotatedTextureRegion(gl,this.centerX,this.centerY,this.radius,this.radius,angle,RotationMode.getTexture(this.rotation).getTextureId(), RotationMode.getIcon(this.rotation),1.0F,1.0F,1.0F,getAlpha());
    gl.glDisable(GL10.GL_BLEND);
  }

  public void setRotation(final RotationMode rotation) {
    this.rotation = rotation;
  }

  private float radius;

  /**
   * Defaults to A_CLOCKWISE until setRotation changes it, and draw reads it on every frame.
   */
  private RotationMode rotation = RotationMode.A_CLOCKWISE;

  private final float centerX;

  private final float centerY;

  /**
   * Starts at Integer.MIN_VALUE and is incremented once per draw before the angle is computed.
   */
  private int frameIndex = Integer.MIN_VALUE;
}
