/*
 * Shows a sliding dialog with a checkbox-style toggle and two labelled buttons, and reports back
 * what the user did. The caller sets both listeners, then calls open with the current answer
 * state, which slides the frame in from the top. Touches reach the three buttons, and a release on
 * one reports 1, 2 or 3 to the result listener; the caller then decides how to close. Either
 * closeWithoutSubmit or submitAndClose slides the frame out, and onFrameOutEnd hands a
 * SudokuGrid.Result, the submitted flag and the toggle state to the state listener.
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
import sudoku.SudokuGrid;

public class ChecklistScene extends BorderedFrame {
   /**
    * Receives the 1, 2 or 3 index of the button released in onTouchUp; it must be set before any
    * touch-up lands on a button.
    */
   private LayoutDirection.Callback resultListener;
   /**
    * Receives the end-of-dialog report in onFrameOutEnd; it must be set before the slide-out
    * finishes.
    */
   private GlSlidePanel.DrawCallback stateListener;
   private boolean allCorrect;
   /**
    * Held by reference from open, so submitAndClose writes its changes straight into the caller's
    * array.
    */
   private boolean[] answered;
   private final TextCache leftLabel;
   private final AnimatedButton optionOne;
   private final AnimatedButton optionThree;
   private final AnimatedButton optionTwo;
   private final TextCache rightLabel;
   private final TextCache subtitleLabel;
   private final TextCache titleLabel;
   private int correctCount;
   private int totalCount;
   private boolean[] expected;
   /**
    * Chooses what onFrameOutEnd reports: true only after submitAndClose, false after
    * closeWithoutSubmit.
    */
   private boolean submitted = false;
   /**
    * Reported in onFrameOutEnd and decides whether draw adds the extra layer on optionOne; open
    * resets it to true each time.
    */
   private boolean flagVisible = true;

   /**
    * The layout uses 1280 by 1920 design units. The title wraps at 1000 units and the subtitle at
    * 800, at 0.65 and 0.55 of the fitted title size. Button labels use 0.8 of the fitted label
    * size. The small button sits at (300, 1120), 120 units high, and the two wide buttons are
    * centred at x 640, 230 units apart (1350 and 1580). The frame starts hidden until open is
    * called.
    */
   ChecklistScene(Context context, Typeface labelTypeface, Typeface titleTypeface, int width, int height) {
      super(context, width, ButtonPanel.getFrameY(width, height), 1280.0F, 1920.0F, 0.93F, GameImages.dialogImage);
      SpriteAtlas atlas = GameImages.dialogImage;
      float labelSize = GlRenderHelper.fitTextSizeByHeight(labelTypeface, 140.0F);
      float titleSize = GlRenderHelper.fitTextSizeByHeight(titleTypeface, 140.0F);
      Language language = Language.fromCode(this.getString(R.string.language));
      this.titleLabel = this.createAlignedTextSprite(this.getString(R.string.check_mistake_title), 0.65F * titleSize, titleTypeface, language, GlRenderHelper.LineAlign.LEFT, 1000.0F, 1.0F);
      this.subtitleLabel = this.createAlignedTextSprite(this.getString(R.string.dont_ask_again), 0.55F * titleSize, titleTypeface, language, GlRenderHelper.LineAlign.LEFT, 800.0F, 0.9F);
      this.leftLabel = this.createTextSprite(this.getString(R.string.check_mistake_cancel), labelSize * 0.8F, labelTypeface);
      this.rightLabel = this.createTextSprite(this.getString(R.string.check_mistake_ok), 0.8F * labelSize, labelTypeface);
      AnimatedButton.ScaleBy scaleBy = AnimatedButton.ScaleBy.HEIGHT;
      TextureRegion[] checkboxRegions = new TextureRegion[]{atlas.tile9, atlas.tile10};
      this.optionOne = new AnimatedButton(300.0F, 1120.0F, scaleBy, 120.00001F, checkboxRegions);
      TextureRegion[] secondRegions = new TextureRegion[]{atlas.wideBanner2};
      this.optionTwo = new AnimatedButton(640.0F, 1350.0F, scaleBy, 200.0F, secondRegions);
      TextureRegion[] thirdRegions = new TextureRegion[]{atlas.wideBanner2};
      this.optionThree = new AnimatedButton(640.0F, 1580.0F, scaleBy, 200.0F, thirdRegions);
      this.setHidden(true);
   }

   /**
    * Clears submitted before sliding out, so the report in onFrameOutEnd tells the listener
    * nothing was submitted.
    */
   public void closeWithoutSubmit() {
      this.submitted = false;
      super.startFrameOut(GlSlidePanel.Side.TOP);
   }

   public void setResultListener(LayoutDirection.Callback listener) {
      this.resultListener = listener;
   }

   public void setStateListener(GlSlidePanel.DrawCallback listener) {
      this.stateListener = listener;
   }

   /**
    * Resets the three buttons so that no press or animation state from an earlier showing carries
    * over. The frame then slides in from the top.
    */
   public void open(boolean allCorrect, int totalCount, int correctCount, boolean[] answered, boolean[] expected) {
      this.allCorrect = allCorrect;
      this.totalCount = totalCount;
      this.correctCount = correctCount;
      this.answered = answered;
      this.expected = expected;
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
    * Sets submitted before the slide-out, so the flag is in place when onFrameOutEnd reads it.
    */
   public void submitAndClose() {
      this.submitted = true;

      // Marks every expected entry that was not answered yet as answered.
      for(int index = 0; index < this.expected.length; ++index) {
         // Requires answered to be at least as long as expected; otherwise indexing answered
         // throws ArrayIndexOutOfBoundsException. Each entry filled here also raises correctCount
         // by one.
         if(!this.answered[index] && this.expected[index]) {
            this.answered[index] = true;
            ++this.correctCount;
            this.allCorrect = (boolean)(this.allCorrect | true);
         }
      }

      super.startFrameOut(GlSlidePanel.Side.TOP);
   }

   @Override
   public void onFrameOutEnd() {
      // Builds the report from the fields as they stand, including any changes submitAndClose
      // made.
      SudokuGrid.Result result = new SudokuGrid.Result(this.allCorrect, this.totalCount, this.correctCount, this.answered);
      this.stateListener.onEnd(this, true, this.submitted, this.flagVisible, result);
   }

   @Override
   public boolean onTouchCancel(float x, float y) {
      // Short-circuit order: the first button that takes the release stops the chain, and input is
      // ignored while the frame is sliding. Returning true consumes the event either way.
      if(!this.isAnimating() && !this.releaseItem(this.optionOne) && !this.releaseItem(this.optionTwo)) {
         this.releaseItem(this.optionThree);
      }

      return true;
   }

   @Override
   public boolean onTouchDown(float x, float y) {
      // Tries each button in turn and stops at the first one that accepts the press. Nothing
      // reacts while the frame is animating.
      if(!this.isAnimating() && !this.pressItem(this.optionOne, x, y) && !this.pressItem(this.optionTwo, x, y)) {
         this.pressItem(this.optionThree, x, y);
      }

      return true;
   }

   @Override
   public boolean onTouchMove(float x, float y) {
      // Passes the move to each button in order so a button can notice the finger leaving it. The
      // chain stops at the first button that handles it.
      if(!this.isAnimating() && !this.dragItemOut(this.optionOne, x, y) && !this.dragItemOut(this.optionTwo, x, y)) {
         this.dragItemOut(this.optionThree, x, y);
      }

      return true;
   }

   @Override
   public boolean onTouchUp(float x, float y) {
      if(!this.isAnimating()) {
         // Only one button can report per release; the checks run in order from optionOne to
         // optionThree.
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
      // The frame is drawn first so the dialog content lands on top of it.
      super.draw(gl);
      gl.glEnable(GL10.GL_BLEND);
      // Uses premultiplied-alpha blending for the sprites and text that follow.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      SpriteAtlas atlas = GameImages.dialogImage;
      this.drawTileRect(gl, 640.0F, 360.0F, 380.0F, 380.0F, atlas.getTextureId(), atlas.square1, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawTextAligned(gl, this.titleLabel, 640.0F, 700.0F, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
      this.drawItem(gl, this.optionOne, atlas.getTextureId(), 1, 1.0F, 1.0F, 1.0F, 1.0F);
      // The second layer over optionOne appears only while flagVisible is true, so toggleFlag
      // shows or hides it.
      if(this.flagVisible) {
         this.drawItem(gl, this.optionOne, atlas.getTextureId(), 2, 1.0F, 1.0F, 1.0F, 1.0F);
      }

      // The subtitle starts 100 units right of the small button's centre, at (400, 1120), and is
      // vertically centred on it.
      this.drawTextAligned(gl, this.subtitleLabel, 100.0F + this.optionOne.x, this.optionOne.y, GlRenderHelper.TextAlign.LEFT, GlRenderHelper.VerticalAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
      this.drawItem(gl, this.optionTwo, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItemCenterText(gl, this.leftLabel, this.optionTwo, GlRenderHelper.TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItem(gl, this.optionThree, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawItemCenterText(gl, this.rightLabel, this.optionThree, GlRenderHelper.TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      gl.glDisable(GL10.GL_BLEND);
   }

   @Override
   protected void onPreUpdate() {
      // Runs once per update so that button press animations move forward.
      this.optionOne.advanceAnimation();
      this.optionTwo.advanceAnimation();
      this.optionThree.advanceAnimation();
   }

   @Override
   protected void release() {
      // Invalidates every text cache so its texture can be rebuilt the next time it is used.
      this.titleLabel.invalidate();
      this.subtitleLabel.invalidate();
      this.leftLabel.invalidate();
      this.rightLabel.invalidate();
   }
}
