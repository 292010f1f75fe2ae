/*
 * Shows a stage's detail panel on a 1280 by 1920 design canvas: the stage title, three rating
 * slots, a time strip, a row of item buttons with counts, and the Play, Restart, Wip and close
 * buttons. The constructor builds every label and button once and leaves the panel hidden.
 * bindStage must run with a MapStage before showing, because it fills the labels, chooses the
 * enabled buttons, computes the shown time, writes item availability onto the shared ItemKind
 * constants and starts the slide-in. Each touch goes to the fixed buttons first and then to the
 * item buttons in enum order, stopping at the first that handles it. A completed click reports an
 * integer code through the result listener. Slide-in and slide-out ends go to the visibility
 * listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameConstants;
import app.game.GameConstants.StageType;
import app.game.GameConstants.StarRating;
import app.game.menu.MapStage;
import app.game.menu.StageSelectScene;
import app.gltext.AnimatedButton;
import app.gltext.AnimatedButton.ScaleBy;
import app.gltext.GlRenderHelper;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.NumberAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.GlSlidePanel;
import app.gltext.GlSlidePanel.Side;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import com.talderix.nyanberplace.R;
import app.assets.Assets;
import com.talderix.firebase.CrashlyticsLogger;
import item.ItemKind;

public class PlayDialog extends BoundedFrame {
  /**
   * ICON_SIZE is the side of each of the three rating slots near the top of draw; ITEM_ICON_SIZE
   * is the width and height of each item button.
   */
  private static final float ICON_SIZE = 280.0F;
  private static final float ITEM_ICON_SIZE = 220.0F;

  /**
   * All positions here and in draw are in the 1280 by 1920 design space given to the superclass,
   * so x 640 is the horizontal centre.
   */
  public PlayDialog(
      final Context context, final Typeface typeface, final int viewportWidth, final int viewportHeight, final Assets assets) {

    super(
        context,
        viewportWidth,
        viewportHeight,
        1280.0F,
        1920.0F,
        0.93f,
        GameImages.dialogImage,
        GameImages.gameImage,
        assets.numberFont.texture);
    final SpriteAtlas dialogImage = GameImages.dialogImage;

    this.assets = assets;
    this.typeface = typeface;
    // Body text size is whatever fits a 140-unit line height for this typeface; bindStage may
    // shrink the title below it but never grows it past it.
    float textSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140.0F);
    this.textSize = textSize;
    GlRenderHelper.DigitSet digitSet = assets.numberFont;
    // numberSize and scale come from the digit font's own metrics so that digits line up with
    // 140-unit text; scale is passed when the remaining time is drawn.
    numberSize = digitSet.offsetZ * 140.0F;
    this.scale = 0.03f / digitSet.offsetX;
    // The language chosen here also sets iconOffsetX and hintWidth at the end of the constructor.
    Language language = Language.fromCode(this.getString(R.string.language));
    stageLabel = this.createTextSprite("", textSize, typeface);
    // The tutorial message is wrapped and centred within a 1000-unit width; bindStage replaces its
    // text for tutorial stages.
    messageLabel =
        this.createAlignedTextSprite(
            this.getString(R.string.stage_tutorial),
            textSize,
            typeface,
            language,
            LineAlign.CENTER,
            1000.0F,
            1.0F);
    timeUpLabel = this.createTextSprite(this.getString(R.string.time_up), textSize, typeface);
    hintLabel = this.createTextSprite(this.getString(R.string.best_record), textSize, typeface);
    // Built at 0.65 of body size to match the 0.65 digit size that draw uses for the best time
    // next to it.
    counterLabel =
        this.createTextSprite(this.getString(R.string.clear_number), textSize * 0.65F, typeface);
    noteLabel = this.createTextSprite(this.getString(R.string.text_2), textSize, typeface);
    captionLabel = this.createTextSprite(this.getString(R.string.label_main), textSize, typeface);
    modeLabel = this.createTextSprite(this.getString(R.string.label_practice), textSize, typeface);
    tutorialModeLabel =
        this.createTextSprite(this.getString(R.string.label_tutorial), textSize, typeface);
    checkLabel = this.createTextSprite(this.getString(R.string.label_row_of_nine), textSize, typeface);
    closeButton =
        new AnimatedButton(
            1180.0F,
            100.0F,
            ScaleBy.HEIGHT,
            200.0F,
            new TextureRegion[] {dialogImage.tile3, dialogImage.tile7});
    closeButton.dirty = LayoutDirection.ltrLayout;
    // Play and Wip share a texture and sit 80 units apart, so their 200-unit heights overlap;
    // bindStage enables either Play alone or Restart and Wip together.
    playButton =
        new AnimatedButton(
            640.0F,
            1580.0F,
            ScaleBy.HEIGHT,
            200.0F,
            new TextureRegion[] {dialogImage.midPanel4});
    restartButton =
        new AnimatedButton(
            640.0F,
            1430.0F,
            ScaleBy.HEIGHT,
            200.0F,
            new TextureRegion[] {dialogImage.wideBanner3});
    wipButton =
        new AnimatedButton(
            640.0F,
            1660.0F,
            ScaleBy.HEIGHT,
            200.0F,
            new TextureRegion[] {dialogImage.midPanel4});
    // Item buttons form one row at y 1175, spaced 240 units from x 280 to 1000. Each button is
    // stored on its enum constant, so it is shared by every PlayDialog, and later loops call it
    // for each value.
    ItemKind[] items = ItemKind.values();
    for (ItemKind kind : items) {
      switch (kind) {
        case AUTO_PENCILMARK:
          kind.button =
              new AnimatedButton(280.0F, 1175.0F, ITEM_ICON_SIZE, ITEM_ICON_SIZE, new TextureRegion[] {kind.region});
          break;
        case CHECK_MISTAKE:
          kind.button =
              new AnimatedButton(520.0F, 1175.0F, ITEM_ICON_SIZE, ITEM_ICON_SIZE, new TextureRegion[] {kind.region});
          break;
        case MARKER:
          kind.button =
              new AnimatedButton(760.0F, 1175.0F, ITEM_ICON_SIZE, ITEM_ICON_SIZE, new TextureRegion[] {kind.region});
          break;
        case TECHNIQUE_HINT:
          kind.button =
              new AnimatedButton(1000.0F, 1175.0F, ITEM_ICON_SIZE, ITEM_ICON_SIZE, new TextureRegion[] {kind.region});
          break;
        default:
          break;
      }
    }

    // iconOffsetX places the icon on the Restart button and hintWidth places the remaining-time
    // label, with the digits at 1280 minus hintWidth. Italian, for example, gives hintWidth 260,
    // so the digits are drawn at 1020.
    switch (language) {
      case ar:
      case ms:
      case es:
        this.iconOffsetX = 360.0F;
        this.hintWidth = 290.0F;
        break;
      case it:
        this.iconOffsetX = 360.0F;
        this.hintWidth = 260.0F;
        break;
      case ru:
        this.iconOffsetX = 380.0F;
        this.hintWidth = 320.0F;
        break;
      default:
        this.iconOffsetX = 360.0F;
        this.hintWidth = 320.0F;
    }

    // The panel stays hidden until bindStage starts the slide-in.
    this.setHidden(true);
  }

  /**
   * slideRight is recorded so that onFrameOutEnd can report to the visibility listener which way
   * the panel left.
   */
  public void hideToLeft() {
    this.slideRight = false;
    super.startFrameOut(Side.LEFT);
  }

  /**
   * Identical to revealFromRight: both set slideRight and start the default frame-out to the
   * right.
   */
  public void slideInFromRight() {
    this.slideRight = true;
    super.startFrameOutDefault(Side.RIGHT, true);
  }

  public void revealFromRight() {
    this.slideRight = true;
    super.startFrameOutDefault(Side.RIGHT, true);
  }

  public MapStage getStage() {
    return this.stage;
  }

  public void setResultListener(final LayoutDirection.Callback listener) {
    this.resultListener = listener;
  }

  public void setVisibilityListener(final GlSlidePanel.DrawCallback listener) {
    this.visibilityListener = listener;
  }

  public void setInputLocked(final boolean locked) {
    this.inputLocked = locked;
  }

  /**
   * Must run before the panel is shown, since draw and the touch handlers dereference stage. Each
   * bind also unlocks input.
   */
  public void bindStage(final MapStage stage, final boolean showingNotes) {
    this.stage = stage;
    this.showingNotes = showingNotes;
    this.inputLocked = false;
    this.stageLabel.text = stage.getLabel(this.getContext());
    // The title is fitted to 1060 units of width. A long title that fits at 110 uses 110, while a
    // short one that fits at 180 is capped at textSize.
    float width = GlRenderHelper.fitTextSizeByWidth(this.stageLabel.text, this.typeface, 1060.0F);

    // never grow the title beyond the default text size
    if (!(width < this.textSize)) {
      width = this.textSize;
    }

    this.setTextSize(this.stageLabel, width);
    this.stageLabel.invalidate();
    boolean tutorial;
    // Tutorial stages get the stage-name message here, and further down all their item buttons are
    // disabled.
    if (this.stage.stageType == StageType.TUTORIAL) {
      tutorial = true;
    } else {
      tutorial = false;
    }

    if (tutorial) {
      this.messageLabel.text = this.getString(StageSelectScene.getStageNameId(this.getContext(), this.stage));
      this.messageLabel.invalidate();
    }

    boolean buttonsEnabled;
    // With puzzleNo 0 only Play is enabled. With any other id Play is disabled and Restart and Wip
    // are enabled.
    if (this.stage.puzzleNo != 0) {
      buttonsEnabled = true;
    } else {
      buttonsEnabled = false;
    }

    // XOR with true negates the flag, so Play is enabled exactly when Restart and Wip are not.
    this.playButton.setEnabled(true ^ buttonsEnabled);
    this.restartButton.setEnabled(buttonsEnabled);
    this.wipButton.setEnabled(buttonsEnabled);
    GameConstants.StarRating rating = this.stage.status;
    // At the top rating the shown time is the smaller of the HIGH limit and the stored best
    // (bestTime). limitReached marks that the best is at or under the limit, and draw then uses
    // the short strip. Below the top rating the target shown is the next rating's limit.
    if (rating == StarRating.HIGH) {
      long highLimit = StarRating.HIGH.computeLimit(this.stage);
      long best = this.stage.bestTime;
      // Example: a HIGH limit of 300 with a best of 250 shows 250 and sets limitReached true; a
      // limit of 300 with a best of 320 shows 300 and sets it false.
      if (highLimit < best) {
        this.timeLeft = highLimit;
        this.limitReached = false;
      } else {
        this.timeLeft = best;
        this.limitReached = true;
      }
    } else {
      // Below HIGH, limitReached keeps its old value, but draw reads it only at HIGH. A negative
      // limit here makes draw show the time-up label instead of digits.
      this.timeLeft = rating.next().computeLimit(this.stage);
    }

    // Item availability is written onto the shared enum constants. draw shades an item and
    // onTouchUp picks its result value from these flags.
    ItemKind pencil = ItemKind.AUTO_PENCILMARK;
    MapStage stage2 = this.stage;
    pencil.active = stage2.autoPencilmarkAble;
    ItemKind.CHECK_MISTAKE.active = stage2.checkMistakeAble;
    // The variable is reused for MARKER, which is active whenever the stage's marker limit is
    // anything other than NO_MARKER.
    pencil = ItemKind.MARKER;
    if (stage2.markerModeLimit != GameConstants.MarkerLevel.NO_MARKER) {
      buttonsEnabled = true;
    } else {
      buttonsEnabled = false;
    }

    pencil.active = buttonsEnabled;
    ItemKind.TECHNIQUE_HINT.active = stage2.techniqueHintAble;
    this.closeButton.reset();
    this.playButton.reset();
    this.restartButton.reset();
    this.wipButton.reset();
    ItemKind[] values = ItemKind.values();
    int count = values.length;

    for (int index = 0; index < count; ++index) {
      ItemKind value = values[index];
      value.button.reset();
      // Item buttons are enabled only outside tutorials.
      value.button.setEnabled(true ^ tutorial);
    }

    // Slide-in comes from the left; when it ends, onFrameInEnd notifies the visibility listener.
    super.startFrameIn(Side.LEFT);
  }

  @Override
  protected void onFrameInEnd() {
    // Passes false here, while onFrameOutEnd passes slideRight instead.
    this.visibilityListener.onBegin(this, false);
  }

  @Override
  public void onFrameOutEnd() {
    this.visibilityListener.onEnd(this, this.slideRight);
  }

  @Override
  public boolean onTouchCancel(final float touchX, final float touchY) {
    // Returns false only when the touch lands inside the panel while input is locked, so a touch
    // outside still reaches the buttons. While the frame animates, every event is consumed and no
    // button sees it.
    if (this.containsPoint(touchX, touchY) && this.inputLocked) {
      return false;
    } else if (!this.isAnimating()
        && !this.releaseItem(this.closeButton)
        && !this.releaseItem(this.playButton)
        && !this.releaseItem(this.restartButton)
        && !this.releaseItem(this.wipButton)) {
      ItemKind[] values = ItemKind.values();
      int activeChecks = values.length;

      // The loop has an empty body and stops at the first item button whose releaseItem returns
      // true.
      for (int toggles = 0; toggles < activeChecks && !this.releaseItem(values[toggles].button); ++toggles) {}
    }

    return true;
  }

  @Override
  public boolean onTouchDown(final float touchX, final float touchY) {
    if (this.containsPoint(touchX, touchY) && this.inputLocked) {
      return false;
    } else if (!this.isAnimating()
        && !this.pressItem(this.closeButton, touchX, touchY)
        && !this.pressItem(this.playButton, touchX, touchY)
        && !this.pressItem(this.restartButton, touchX, touchY)
        && !this.pressItem(this.wipButton, touchX, touchY)) {
      ItemKind[] values = ItemKind.values();
      int activeChecks = values.length;

      // Same first-handler-wins order as onTouchCancel: fixed buttons first, then items in enum
      // order.
      for (int toggles = 0; toggles < activeChecks && !this.pressItem(values[toggles].button, touchX, touchY); ++toggles) {}
    }

    return true;
  }

  @Override
  public boolean onTouchMove(final float touchX, final float touchY) {
    // Each button gets dragItemOut in the same order as the other handlers, and the chain stops at
    // the first true.
    if (this.containsPoint(touchX, touchY) && this.inputLocked) {
      return false;
    } else if (!this.isAnimating()
        && !this.dragItemOut(this.closeButton, touchX, touchY)
        && !this.dragItemOut(this.playButton, touchX, touchY)
        && !this.dragItemOut(this.restartButton, touchX, touchY)
        && !this.dragItemOut(this.wipButton, touchX, touchY)) {
      ItemKind[] values = ItemKind.values();
      int activeChecks = values.length;

      for (int toggles = 0; toggles < activeChecks && !this.dragItemOut(values[toggles].button, touchX, touchY); ++toggles) {}
    }

    return true;
  }

  @Override
  public boolean onTouchUp(final float touchX, final float touchY) {
    if (this.containsPoint(touchX, touchY) && this.inputLocked) {
      return false;
    } else if (!this.isAnimating()) {
      // Codes sent to the listener: -1 for close (also sent by onBackPressed), 3 for both Play and
      // Restart, 2 for Wip, and for an item either its value when active or Integer.MIN_VALUE when
      // not. Only the first clicked button reports.
      if (this.clickItem(this.closeButton, touchX, touchY)) {
        this.resultListener.onChange(this, -1);
      } else if (this.clickItem(this.playButton, touchX, touchY)) {
        CrashlyticsLogger.logVerbose(
            "PlayDialog click Play [stageNo:" + this.stage.iconIndex + "/" + this.stage.stageType + "]");
        this.resultListener.onChange(this, 3);
      } else if (this.clickItem(this.restartButton, touchX, touchY)) {
        CrashlyticsLogger.logVerbose(
            "PlayDialog click Restart [stageNo:" + this.stage.iconIndex + "/" + this.stage.stageType + "]");
        this.resultListener.onChange(this, 3);
      } else if (this.clickItem(this.wipButton, touchX, touchY)) {
        CrashlyticsLogger.logVerbose("PlayDialog click Wip [stageNo:" + this.stage.iconIndex + "/" + this.stage.stageType + "]");
        this.resultListener.onChange(this, 2);
      } else {
        ItemKind[] values = ItemKind.values();
        int activeChecks = values.length;

        for (int toggles = 0; toggles < activeChecks; ++toggles) {
          ItemKind value = values[toggles];
          if (this.clickItem(value.button, touchX, touchY)) {
            // A click on an inactive item is still reported, with Integer.MIN_VALUE in place of
            // the item's value.
            int result = Integer.MIN_VALUE;
            if (value.active) {
              result = value.value;
            }

            this.resultListener.onChange(this, result);
            break;
          }
        }
      }
    }

    return true;
  }

  @Override
  protected void draw(final GL10 gl) {
    // The superclass draws the frame first. This method then layers its content with
    // premultiplied-alpha blending until glDisable at the end.
    super.draw(gl);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    AnimatedButton btn = this.closeButton;
    SpriteAtlas atlas = GameImages.dialogImage;
    this.drawItem(gl, btn, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
    // The RGB triple 0.40625, 0.359375, 0.19921875 is reused for the tutorial message, the counter
    // label and the best-time digits.
    this.drawTextCentered(
        gl, this.stageLabel, 640.0F, 260.0F, TextAlign.CENTER, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
    // The three rating slots start with their empty regions. LOW fills the first, MID the first
    // two and HIGH all three; any other status keeps all three empty.
    TextureRegion type = atlas.block4;
    TextureRegion mistakeIcon = atlas.block5;
    TextureRegion toggleIcon = atlas.block6;
    MapStage stage = this.stage;
    switch (stage.status) {
      case LOW:
        type = atlas.block1;
        break;
      case MID:
        type = atlas.block1;
        mistakeIcon = atlas.block2;
        break;
      case HIGH:
        type = atlas.block1;
        mistakeIcon = atlas.block2;
        toggleIcon = atlas.block3;
        break;
      default:
        break;
    }

    float leftAngle;
    // The outer slots tilt by 12 and -14 degrees only when ltrLayout is set, and are drawn flat
    // otherwise.
    if (LayoutDirection.ltrLayout) {
      leftAngle = 12.0F;
    } else {
      leftAngle = 0.0F;
    }

    float rightAngle;
    if (LayoutDirection.ltrLayout) {
      rightAngle = -14.0F;
    } else {
      rightAngle = 0.0F;
    }

    this.drawTexture(
        gl,
        340.0F,
        492.5F,
        ICON_SIZE,
        ICON_SIZE,
        leftAngle,
        atlas.getTextureId(),
        type,
        1.0F,
        1.0F,
        1.0F,
        1.0F);
    this.drawTileRect(
        gl,
        640.0F,
        467.5F,
        ICON_SIZE,
        ICON_SIZE,
        atlas.getTextureId(),
        mistakeIcon,
        1.0F,
        1.0F,
        1.0F,
        1.0F);
    this.drawTexture(
        gl,
        940.0F,
        492.5F,
        ICON_SIZE,
        ICON_SIZE,
        rightAngle,
        atlas.getTextureId(),
        toggleIcon,
        1.0F,
        1.0F,
        1.0F,
        1.0F);
    // Tutorial stages, MID and HIGH use menuSetC split at 920; LOW uses menuSetB at 640; any other
    // status uses menuSetA at 360.
    MapStage rating = this.stage;
    StageType stageType = rating.stageType;
    float centerX;
    CornerSet panelRight;
    if (stageType == StageType.TUTORIAL) {
      panelRight = atlas.menuSetC;
      centerX = 920.0F;
    } else {
      switch (rating.status) {
        case LOW:
          centerX = 640.0F;
          panelRight = atlas.menuSetB;
          break;
        case MID:
          centerX = 920.0F;
          panelRight = atlas.menuSetC;
          break;
        case HIGH:
          centerX = 920.0F;
          panelRight = atlas.menuSetC;
          break;
        default:
          centerX = 360.0F;
          panelRight = atlas.menuSetA;
      }
    }

    // With ltrLayout set the split is mirrored, so 920 becomes 360.
    float panelRightX;
    if (LayoutDirection.ltrLayout) {
      panelRightX = 1280.0F - centerX;
    } else {
      panelRightX = centerX;
    }

    // Reads limitReached from bindStage. The short strip takes no split position.
    if (this.stage.status == StarRating.HIGH && this.limitReached) {
      this.drawShortStrip(gl, 640.0F, 780.0F, 920.0F, 190.0F, panelRight, atlas.getTextureId(), 1.0F);
    } else {
      this.drawSideStrip(
          gl,
          640.0F,
          780.0F,
          920.0F,
          190.0F,
          panelRightX,
          panelRight,
          atlas.getTextureId(),
          1.0F);
    }

    if (this.stage.stageType == StageType.TUTORIAL) {
      this.drawTextCentered(
          gl, this.timeUpLabel, 640.0F, 780.0F, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      this.drawTextAligned(
          gl,
          this.messageLabel,
          640.0F,
          1080.0F,
          TextAlign.CENTER,
          VerticalAlign.CENTER,
          0.0F,
          0.40625F,
          0.359375F,
          0.19921875F,
          1.0F);
    } else {
      // Text priority in the strip: the notes label first, then the time-up label when timeLeft is
      // negative, and otherwise the hint label plus digits.
      if (this.showingNotes) {
        this.drawTextMirrored(
            gl, this.noteLabel, 640.0F, 780.0F, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
      } else {
        if (this.timeLeft < 0L) {
          this.drawTextCentered(
              gl, this.timeUpLabel, 640.0F, 780.0F, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
        } else {
          this.drawTextMirrored(
              gl, this.hintLabel, this.hintWidth, 780.0F, TextAlign.LEFT, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
          // Digits end at the mirror of the label's position and are right-aligned; for example,
          // hintWidth 320 puts them at 960.
          float numberX = 1280.0F - this.hintWidth;
          float digitSize = this.numberSize;
          this.drawBadgeMirrored(
              gl,
              numberX,
              780.0F,
              digitSize,
              digitSize,
              this.assets.numberFont,
              this.timeLeft,
              NumberAlign.RIGHT,
              this.scale,
              1.0F,
              1.0F,
              1.0F,
              1.0F);
        }

        // The best-time row appears only once the stage's status is something other than NOT_YET.
        if (this.stage.status != StarRating.NOT_YET) {
          // Badge width keeps tall1's aspect ratio at a height of 140, and tall2 is drawn with
          // that same width.
          float badgeWidth = atlas.tall1.getWidthOverHeight() * 140.0F;
          this.drawTileRect(
              gl,
              260.0F,
              965.0F,
              badgeWidth,
              140.0F,
              atlas.getTextureId(),
              atlas.tall1,
              1.0F,
              1.0F,
              1.0F,
              1.0F);
          this.drawTileRect(
              gl,
              1020.0F,
              965.0F,
              badgeWidth,
              140.0F,
              atlas.getTextureId(),
              atlas.tall2,
              1.0F,
              1.0F,
              1.0F,
              1.0F);
          this.drawTextMirrored(
              gl, this.counterLabel, 300.0F, 965.0F, TextAlign.LEFT, 0.0F, 0.40625F, 0.359375F, 0.19921875F, 1.0F);
          float digitSize = this.numberSize;
          // The stored best (bestTime) is drawn in the 0.65 size that matches counterLabel.
          this.drawBadgeMirrored(
              gl,
              980.0F,
              970.0F,
              digitSize * 0.65F,
              digitSize * 0.65F,
              this.assets.numberFont,
              this.stage.bestTime,
              NumberAlign.RIGHT,
              0.0F,
              0.40625F,
              0.359375F,
              0.19921875F,
              1.0F);
        }
      }

      // Items are drawn only for non-tutorial stages. Inactive ones are dimmed to 40 percent RGB
      // at full alpha.
      ItemKind[] itemValues = ItemKind.values();
      for (ItemKind value : itemValues) {
        float shade;
        if (value.active) {
          shade = 1.0F;
        } else {
          shade = 0.4F;
        }

        this.drawItem(gl, value.button, value.bitmap.getTextureId(), 0, shade, shade, shade, 1.0F);
        this.drawItemTileRect(
            gl,
            value.button,
            -72.0F,
            -72.0F,
            115.920006F,
            115.920006F,
            GameImages.gameImage.getTextureId(),
            GameImages.gameImage.sprite1632x0w84,
            shade,
            shade,
            shade,
            1.0F);
        // The item's count is drawn over the sprite at the same -72, -72 offset from the button.
        this.drawItemIcon(
            gl,
            value.button,
            -72.0F,
            -72.0F,
            58.32F,
            58.32F,
            this.assets.numberFont,
            value.count,
            true,
            NumberAlign.CENTER,
            false,
            0.0F,
            shade,
            shade,
            shade,
            1.0F);
        // The extra sprite at the opposite corner appears only on active items.
        if (value.active) {
          this.drawItemTileRect(
              gl,
              value.button,
              80.0F,
              72.0F,
              96.6F,
              96.6F,
              GameImages.gameImage.getTextureId(),
              GameImages.gameImage.sprite1633x103w100,
              shade,
              shade,
              shade,
              1.0F);
        }
      }
    }

    // pulse the Play and Wip buttons over a 64-frame cycle
    int frame = this.pulseFrame;
    // phase is read before the counter advances. The counter runs from 0 to 65 and then returns to
    // 0, so phase spans 0 to about 1.016.
    float phase = frame / 64.0F;
    if (frame > 64) {
      frame = 0;
    } else {
      frame++;
    }

    this.pulseFrame = frame;
    float pulseAlpha;
    // A triangle wave offset by 0.7. Phase 0 gives 0.7, 0.25 gives 1.2, 0.5 gives 1.7 and 1.0
    // gives 0.7 again; the extra frame at 65 gives about 0.669.
    if (phase <= 0.5F) {
      pulseAlpha = phase * 2.0F + 0.7F;
    } else {
      pulseAlpha = 1.0F - (phase - 0.5F) * 2.0F + 0.7F;
    }

    // Restart is drawn at full alpha; only Wip and Play use pulseAlpha.
    AnimatedButton btn2 = this.restartButton;
    atlas = GameImages.dialogImage;
    this.drawItem(gl, btn2, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, 1.0F);
    StageType currentType = this.stage.stageType;
    boolean gameMode;
    if (currentType == StageType.GAME) {
      gameMode = true;
    } else {
      gameMode = false;
    }

    // In GAME stages the label moves 60 units left to make room for the icon at iconOffsetX, which
    // is sized to 70 percent of the button height.
    float labelOffsetX = 0.0F;
    if (gameMode) {
      labelOffsetX = -60.0F;
    }

    TextCache modeText;
    if (currentType == StageType.TUTORIAL) {
      modeText = this.tutorialModeLabel;
    } else {
      modeText = this.modeLabel;
    }

    this.drawItemText(gl, modeText, this.restartButton, labelOffsetX, 0.0F, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, 1.0F);
    if (gameMode) {
      float iconSize = this.restartButton.height * 0.7F;
      this.drawItemTileRectMirrored(
          gl,
          this.restartButton,
          this.iconOffsetX,
          0.0F,
          iconSize,
          iconSize,
          atlas.getTextureId(),
          atlas.button2,
          1.0F,
          1.0F,
          1.0F,
          1.0F);
    }

    this.drawItem(gl, this.wipButton, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, pulseAlpha);
    this.drawItemCenterText(gl, this.checkLabel, this.wipButton, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, pulseAlpha);
    // Play is drawn after Wip, so it lies on top where the two overlap.
    this.drawItem(gl, this.playButton, atlas.getTextureId(), 0, 1.0F, 1.0F, 1.0F, pulseAlpha);
    this.drawItemCenterText(gl, this.captionLabel, this.playButton, TextAlign.CENTER, 0.03F, 1.0F, 1.0F, 1.0F, pulseAlpha);
    gl.glDisable(GL10.GL_BLEND);
  }

  @Override
  protected void onPreUpdate() {
    // Each update advances every button's animation, including the item buttons held on the shared
    // enum constants.
    this.closeButton.advanceAnimation();
    this.playButton.advanceAnimation();
    this.restartButton.advanceAnimation();
    this.wipButton.advanceAnimation();
    ItemKind[] values = ItemKind.values();
    int count = values.length;

    for (int index = 0; index < count; ++index) {
      ItemKind value = values[index];
      value.button.advanceAnimation();
    }
  }

  @Override
  public void onBackPressed() {
    // Back is ignored during frame animation; otherwise it reports -1, as the close button does.
    if (!this.isAnimating()) {
      this.resultListener.onChange(this, -1);
    }
  }

  @Override
  protected void release() {
    // Invalidates all ten text caches, the same call bindStage makes after changing a label's
    // text.
    this.stageLabel.invalidate();
    this.messageLabel.invalidate();
    this.timeUpLabel.invalidate();
    this.hintLabel.invalidate();
    this.counterLabel.invalidate();
    this.noteLabel.invalidate();
    this.checkLabel.invalidate();
    this.captionLabel.invalidate();
    this.modeLabel.invalidate();
    this.tutorialModeLabel.invalidate();
  }

  private final Assets assets;

  /**
   * Told when the slide-in ends (onBegin with false) and when the slide-out ends (onEnd with
   * slideRight).
   */
  private GlSlidePanel.DrawCallback visibilityListener;

  private final Typeface typeface;

  private final float textSize;

  private final float numberSize;

  private final float scale;

  private final TextCache stageLabel;

  private final TextCache messageLabel;

  private final TextCache timeUpLabel;

  private final TextCache hintLabel;

  private final TextCache counterLabel;

  private final TextCache noteLabel;

  private final TextCache captionLabel;

  private final TextCache modeLabel;

  private final TextCache tutorialModeLabel;

  private final TextCache checkLabel;

  private final AnimatedButton closeButton;

  private final AnimatedButton playButton;

  private final AnimatedButton restartButton;

  private final AnimatedButton wipButton;

  private boolean showingNotes = false;

  /**
   * Receives the click codes from onTouchUp and onBackPressed.
   */
  private LayoutDirection.Callback resultListener;

  private MapStage stage;

  /**
   * The value shown in the time strip, set by bindStage; a negative value shows the time-up label.
   */
  private long timeLeft;

  /**
   * Read only at HIGH: true when the stored best is at or under the HIGH limit.
   */
  private boolean limitReached;

  private boolean slideRight;

  /**
   * Pulse counter, advanced once per draw.
   */
  private int pulseFrame;

  /**
   * Cleared by each bindStage.
   */
  private boolean inputLocked;

  private final float iconOffsetX;

  private final float hintWidth;


}
