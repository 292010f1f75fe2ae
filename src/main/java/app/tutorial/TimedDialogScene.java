/*
 * Provides a base dialog panel that slides out on its own after a set number of frames. It draws a
 * tiled strip across the full visible width with a centred title. onPreUpdate counts frames and
 * starts the slide-out exactly when the count reaches delayFrames + 60, and onFrameOutEnd then
 * tells the state listener. A touch-down while the panel is shown and enabled reports 1, and
 * dismiss reports 2, each after notifying the optional TouchListener. Subclasses supply the
 * texture, the title and the switches through the package-private setters.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.BitmapRes;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.GameImages;
import app.images.SpriteAtlas;

abstract class TimedDialogScene extends GlSlidePanel {
   private LayoutDirection.Callback resultListener;
   private GlSlidePanel.DrawCallback stateListener;
   /**
    * Optional; set through setListener, and both of its uses check it for null first.
    */
   private TouchListener cancelCallback;
   private boolean visible = true;
   private boolean enabled = true;
   /**
    * Read and written only inside synchronized methods, so the update loop and the accessors see a
    * consistent value.
    */
   private int elapsedFrames;
   /**
    * Defaults to 25, which makes the slide-out start at frame 85.
    */
   private int delayFrames = 25;
   /**
    * The visible width in design units. For example, a 1080 by 1920 screen gives 1080 * 1480 /
    * 1920 = 832.5.
    */
   private final float scaledWidth2;
   /**
    * Must be set through setTexture before draw runs while visible, because draw dereferences it.
    */
   private TextureRegion texture;
   private final TextCache titleLabel;

   TimedDialogScene(Context context, Typeface typeface, int width, int height) {
      // Passes width > height as the wide flag, and the constructor branch below reads that flag
      // back.
      super(context, width, height, 1280.0F, 1480.0F, 1.0F, width > height, new BitmapRes[]{GameImages.dialogImage});
      float scaledWidth;
      if(this.wide) {
         scaledWidth = 1280.0F;
      } else {
         scaledWidth = (float)width * 1480.0F / (float)height;
      }

      this.scaledWidth2 = scaledWidth;
      // Starts with empty text; setTitle fills it in later.
      this.titleLabel = this.createAlignedTextSprite("", GlRenderHelper.fitTextSizeByHeight(typeface, 112.0F), typeface, Language.fromCode(this.getString(R.string.language)), GlRenderHelper.LineAlign.CENTER, 1100.0F, 1.1F);
   }

   public void setResultListener(LayoutDirection.Callback listener) {
      this.resultListener = listener;
   }

   public void setStateListener(GlSlidePanel.DrawCallback listener) {
      this.stateListener = listener;
   }

   void setDelayFrames(int frames) {
      this.delayFrames = frames;
   }

   @Override
   public void onFrameOutEnd() {
      this.stateListener.onEnd(this, false);
   }

   @Override
   public boolean onTouchCancel(float x, float y) {
      return true;
   }

   @Override
   public boolean onTouchDown(float x, float y) {
      // Reacts only when the content is shown and input is enabled. It calls onPress before
      // reporting 1.
      if(this.visible && this.enabled) {
         TouchListener callback = this.cancelCallback;
         if(callback != null) {
            callback.onPress();
         }

         this.resultListener.onChange(this, 1);
      }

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
      if(this.visible) {
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
         // Tiles are 192 wide and centred on the 1280-wide design area.
         float offset = (this.scaledWidth2 - 1280.0F) / 2.0F;

         // With scaledWidth2 832.5, the offset is -223.75 and the condition runs columns 0 to 4
         // (832.5 / 192 ≈ 4.34). The strip then spans 223.75 to 1183.75, 960 units wide, which
         // covers the visible width.
         for(int column = 0; (float)column <= this.scaledWidth2 / 192.0F; ++column) {
            float left = (float)(column * 192) - offset;
            float right = (float)((column + 1) * 192) - offset;
            BitmapRes image = GameImages.dialogImage;
            this.drawFilledRectClipped(gl, left, 555.0F, right, 747.0F, image.getTextureId(), this.texture, 1.0F, 1.0F, 1.0F, 1.0F);
            // The lower piece starts at 746 and overlaps the upper piece, which ends at 747, by
            // one unit.
            this.drawFilledRect(gl, left, 746.0F, right, 924.0F, image.getTextureId(), this.texture.x, this.texture.y, this.texture.width, 178, 2048, 1.0F, 1.0F, 1.0F, 1.0F);
         }

         SpriteAtlas atlas = GameImages.dialogImage;
         // Widened by 10 units beyond the visible width so its edges reach past the screen sides.
         this.drawTileRect(gl, 640.0F, 740.0F, this.scaledWidth2 + 10.0F, 370.0F, atlas.getTextureId(), atlas.wide1, 1.0F, 1.0F, 1.0F, 1.0F);
         this.drawTileRect(gl, 640.0F, 979.0F, this.scaledWidth2 + 10.0F, 110.0F, atlas.getTextureId(), atlas.small1, 1.0F, 1.0F, 1.0F, 1.0F);
         this.drawTextAligned(gl, this.titleLabel, 640.0F, 740.0F, GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
         gl.glDisable(GL10.GL_BLEND);
      }
   }

   @Override
   public void setListener(TouchListener listener) {
      this.cancelCallback = listener;
   }

   @Override
   protected synchronized void onPreUpdate() {
      // Starts the TOP transition once delayFrames + 60 frames have elapsed.
      if(this.elapsedFrames == this.delayFrames + 60) {
         // Uses an equality check, so the slide-out starts only once. If setElapsedFrames moves
         // the counter past this value, it never fires.
         super.startFrameOut(GlSlidePanel.Side.TOP);
      }

      ++this.elapsedFrames;
   }

   /**
    * Ignores visibility and checks only enabled. It calls cancel before reporting 2.
    */
   void dismiss() {
      if(this.enabled) {
         TouchListener callback = this.cancelCallback;
         if(callback != null) {
            callback.cancel();
         }

         this.resultListener.onChange(this, 2);
      }
   }

   synchronized int getElapsedFrames() {
      return this.elapsedFrames;
   }

   void setTexture(TextureRegion texture) {
      this.texture = texture;
   }

   void setInputEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   void setContentVisible(boolean visible) {
      this.visible = visible;
   }

   @Override
   protected void release() {
      this.titleLabel.invalidate();
   }

   void setTitle(String title) {
      TextCache label = this.titleLabel;
      // Changes the text in place and invalidates the cache so the new title is rendered on the
      // next draw.
      label.text = title;
      label.invalidate();
   }

   final synchronized void setElapsedFrames(int frames) {
      this.elapsedFrames = frames;
   }
}
