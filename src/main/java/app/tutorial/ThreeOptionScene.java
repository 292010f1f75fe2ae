/*
 * Shows a sliding dialog with a toggle and two labelled buttons that carries a pair of integers
 * from open back to the caller. The caller sets both listeners and calls open, which slides the
 * frame in. A release over a button reports 1, 2 or 3 to the result listener. The caller then
 * closes the dialog with closeFinished or closeUnfinished. When the slide-out ends, the state
 * listener receives the finished flag, the toggle state and the two stored integers unchanged.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

import app.game.menu.ButtonPanel;
import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;

public class ThreeOptionScene extends BorderedFrame {
   private LayoutDirection.Callback resultListener;
   private GlSlidePanel.DrawCallback stateListener;
   /**
    * Stored by open and only handed back in onFrameOutEnd; this class never reads it otherwise.
    */
   private int choiceA;
   private int choiceB;
   private boolean flagVisible = true;
   /**
    * Starts as true. Each close method sets it before the slide-out, and onFrameOutEnd reports it.
    */
   private boolean finished = true;
   private final TextCache leftLabel;
   private final AnimatedButton optionOne;
   private final AnimatedButton optionThree;
   private final AnimatedButton optionTwo;
   private final TextCache rightLabel;
   private final TextCache subtitleLabel;
   private final TextCache titleLabel;

   /**
    * Uses 1280 by 1920 design units. The title wraps at 1000 units and the subtitle at 800. The
    * small button is 120 high at (300, 1120), and the wide buttons are 200 high at y 1350 and
    * 1580. The frame stays hidden until open.
    */
   ThreeOptionScene(Context context, Typeface labelTypeface, Typeface titleTypeface, int width, int height) {
      super(context, width, ButtonPanel.getFrameY(width, height), 1280.0F, 1920.0F, 0.93F, GameImages.dialogImage);
      SpriteAtlas atlas = GameImages.dialogImage;
      float labelSize = GlRenderHelper.fitTextSizeByHeight(labelTypeface, 140.0F);
      float titleSize = GlRenderHelper.fitTextSizeByHeight(titleTypeface, 140.0F);
      Language language = Language.fromCode(this.getString(R.string.language));
      this.titleLabel = this.createAlignedTextSprite(this.getString(R.string.remove_candidates_title), 0.65F * titleSize, titleTypeface, language, GlRenderHelper.LineAlign.LEFT, 1000.0F, 1.0F);
      this.subtitleLabel = this.createAlignedTextSprite(this.getString(R.string.dont_ask_again), 0.55F * titleSize, titleTypeface, language, GlRenderHelper.LineAlign.LEFT, 800.0F, 0.9F);
      this.leftLabel = this.createTextSprite(this.getString(R.string.remove_candidates_no), labelSize * 0.8F, labelTypeface);
      this.rightLabel = this.createTextSprite(this.getString(R.string.remove_candidates_yes), 0.8F * labelSize, labelTypeface);
      AnimatedButton.ScaleBy scaleBy = AnimatedButton.ScaleBy.HEIGHT;
      TextureRegion[] checkboxRegions = new TextureRegion[]{atlas.tile9, atlas.tile10};
      this.optionOne = new AnimatedButton(300.0F, 1120.0F, scaleBy, 120.00001F, checkboxRegions);
      TextureRegion[] secondRegions = new TextureRegion[]{atlas.wideBanner2};
      this.optionTwo = new AnimatedButton(640.0F, 1350.0F, scaleBy, 200.0F, secondRegions);
      TextureRegion[] thirdRegions = new TextureRegion[]{atlas.wideBanner2};
      this.optionThree = new AnimatedButton(640.0F, 1580.0F, scaleBy, 200.0F, thirdRegions);
      this.setHidden(true);
   }

   public void setResultListener(LayoutDirection.Callback listener) {
      this.resultListener = listener;
   }

   public void setStateListener(GlSlidePanel.DrawCallback listener) {
      this.stateListener = listener;
   }

   /**
    * Stores the pair for the end report, shows the toggle layer again and clears leftover button
    * state. It then slides the frame in from the top.
    */
   public void open(int choiceA, int choiceB) {
      this.choiceA = choiceA;
      this.choiceB = choiceB;
      this.flagVisible = true;
      this.optionOne.reset();
      this.optionTwo.reset();
      this.optionThree.reset();
      super.startFrameIn(GlSlidePanel.Side.TOP);
   }

   public void toggleFlag() {
      this.flagVisible = (boolean)(this.flagVisible ^ true);
   }

   /**
    * Marks the dialog as not finished, so the state listener gets false once the slide-out ends.
    */
   public void closeUnfinished() {
      this.finished = false;
      super.startFrameOut(GlSlidePanel.Side.TOP);
   }

   /**
    * Marks the dialog as finished, so the state listener gets true once the slide-out ends.
    */
   public void closeFinished() {
      this.finished = true;
      super.startFrameOut(GlSlidePanel.Side.TOP);
   }

   @Override
   public void onFrameOutEnd() {
      // The stateListener must already be set, since it is called without a null check.
      this.stateListener.onEnd(this, true, this.finished, this.flagVisible, this.choiceA, this.choiceB);
   }

   @Override
   public boolean onTouchCancel(float x, float y) {
      // Stops at the first button that takes the cancel. Touches are ignored while the frame is
      // sliding, and the event is always consumed.
      if(!this.isAnimating() && !this.releaseItem(this.optionOne) && !this.releaseItem(this.optionTwo)) {
         this.releaseItem(this.optionThree);
      }

      return true;
   }

   @Override
   public boolean onTouchDown(float x, float y) {
      // Presses go to the first button under the point, checked in order from optionOne to
      // optionThree.
      if(!this.isAnimating() && !this.pressItem(this.optionOne, x, y) && !this.pressItem(this.optionTwo, x, y)) {
         this.pressItem(this.optionThree, x, y);
      }

      return true;
   }

   @Override
   public boolean onTouchMove(float x, float y) {
      // Lets a pressed button notice when the finger drags off it. The chain stops at the first
      // button that handles the move.
      if(!this.isAnimating() && !this.dragItemOut(this.optionOne, x, y) && !this.dragItemOut(this.optionTwo, x, y)) {
         this.dragItemOut(this.optionThree, x, y);
      }

      return true;
   }

   @Override
   public boolean onTouchUp(float x, float y) {
      if(!this.isAnimating()) {
         // The reported index is 1, 2 or 3 by button order, and at most one is sent per release.
         if(this.clickItem(this.optionOne, x, y)) {
            this.resultListener.onChange(this, 1);
         } else if(this.clickItem(this.optionTwo, x, y)) {
            this.resultListener.onChange(this, 2);
         } else if(this.clickItem(this.optionThree, x, y)) {
            this.resultListener.onChange(this, 3);
         }
      }

      return true;
   }

   @Override
   protected void draw(GL10 gl) {
      super.draw(gl);
      gl.glEnable(GL10.GL_BLEND);
      // Premultiplied-alpha blending is switched on for the dialog content and off again at the
      // end of draw.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      SpriteAtlas atlas = GameImages.dialogImage;
      this.drawTileRect(gl, 640.0F, 360.0F, 380.0F, 380.0F, atlas.getTextureId(), atlas.square1, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawTextAligned(gl, this.titleLabel, 640.0F, 700.0F, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
      this.drawItem(gl, this.optionOne, atlas.getTextureId(), 1, 1.0F, 1.0F, 1.0F, 1.0F);
      // The extra layer on optionOne is drawn only while flagVisible is true.
      if(this.flagVisible) {
         this.drawItem(gl, this.optionOne, atlas.getTextureId(), 2, 1.0F, 1.0F, 1.0F, 1.0F);
      }

      // The subtitle sits 100 units right of the small button's centre, on its centre line.
      this.drawTextAligned(gl, this.subtitleLabel, 100.0F + this.optionOne.x, this.optionOne.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
      this.drawItem(gl, this.optionTwo, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItemCenterText(gl, this.leftLabel, this.optionTwo, GlRenderHelper.TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItem(gl, this.optionThree, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItemCenterText(gl, this.rightLabel, this.optionThree, GlRenderHelper.TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      gl.glDisable(GL10.GL_BLEND);
   }

   @Override
   protected void onPreUpdate() {
      // Advances each button's animation by one step per update.
      this.optionOne.advanceAnimation();
      this.optionTwo.advanceAnimation();
      this.optionThree.advanceAnimation();
   }

   @Override
   protected void release() {
      // Invalidates the cached text textures so they can be rebuilt later.
      this.titleLabel.invalidate();
      this.subtitleLabel.invalidate();
      this.leftLabel.invalidate();
      this.rightLabel.invalidate();
   }
}
