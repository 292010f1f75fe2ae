/*
 * Renders and animates an OpenGL grid puzzle board of blockSize × blockSize cells, where blockSize
 * is the square of a group side, and turns touches on it into cell callbacks. Per-cell state lives
 * in parallel arrays indexed row-major from the top-left cell: givens, player digits, the merged
 * digit shown, region values, note colour codes, per-digit pencil states, conflict flags and flash
 * timers. Callers fill these through the setters and read them back as byte arrays for saving.
 * draw paints them as layers each frame, while update drives a slide-in/slide-out animation and
 * ticks a timed marker mode whose level and timing the marker methods change under a static lock,
 * reporting to a marker listener and a progress listener. Completing a row, column, region or note
 * group, or solving, starts flash timers, particles and sounds; some of these sequences sleep
 * between steps, one on a thread of its own.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Color;

import app.assets.Assets;
import app.effects.Effects;
import app.game.FrameListener;
import app.game.GameConstants;
import app.game.menu.MapStage;
import app.gltext.BitmapRes;
import app.gltext.Easing;
import app.gltext.LayoutDirection;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.Particle;
import app.gltext.TextureRegion;
import app.gltext.TouchListener;
import app.images.Background;
import app.images.Board;
import app.images.BoardZigzagImage;
import app.images.GameImages;
import app.images.SpriteSheet;
import app.sound.SoundEffect;
import app.util.AppUtils;

import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.core.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Coordinates are y-up: top is greater than bottom, rows run downward from top, and horizontal
 * positions are offset from the animated currentLeft rather than from left.
 */
public class GridBoardView extends GlView implements GameTimerView.TickListener {
   /**
    * Length of one marker session: updateMarker ends the marker once more than this many ms have
    * passed since markerStart, and tryStartMarker refuses a saved elapsed time above it.
    */
   private static final int MARKER_LENGTH = 0x2BF20; // 3*60*1000 ms...3 minutes

   /**
    * Static, so every board instance shares one monitor for marker state; reset, refresh and
    * update synchronize on the instance instead.
    */
   private static final Object lock = new Object();

	/**
	 * Told the level each time tryAdvanceMarker, tryStartMarker, resetMarker or an expiring
	 * updateMarker changes or re-sets the marker; those methods call it without a null check, so
	 * it must be set before any of them runs.
	 */
	public interface MarkerListener {
		void onMarkerChanged(GameConstants.MarkerLevel marker);
	}

   /**
    * Receives elapsed / MARKER_LENGTH from updateMarker while a marker runs; for example, 60000 ms
    * elapsed gives about 0.333. It is called without a null check.
    */
   public interface ProgressListener {
      void onProgress(float progress);
   }

	/**
	 * Board rectangle in GL units. Vertical positions use top and bottom directly; horizontal
	 * drawing and hit-testing use currentLeft and currentRight.
	 */
	private final float left, top, right, bottom;
	private final Assets skin;

	private final int groupSide;
	/**
	 * Digits per row, column and region, and also the number of rows and columns; a group side of
	 * 3 would give 9.
	 */
	public final int blockSize;
	/**
	 * Total cell count; with blockSize 9 this is 81, and every per-cell array below has this
	 * length.
	 */
	final int cellCount;
	/**
	 * Indexed by row * blockSize + col. cellDigits is the digit actually shown and checked: the
	 * given where one exists, otherwise the player's digit. values holds each cell's region id.
	 * notes packs up to two colour indices as decimal digits, ones for the first and tens for the
	 * second, so 35 means colours 5 and 3.
	 */
	private final byte[] givens, values, notes, userDigits, cellDigits;
	/**
	 * Pencil marks: cellStates[cell][digit - 1] is that digit's state in that cell, with NONE
	 * meaning no mark.
	 */
	private final GameConstants.PendingState[][] cellStates;
	private final float cellWidth, cellHeight, lineWidth;
	/**
	 * Border texture per cell, chosen by setValues from the cell's region and its four neighbours;
	 * drawn only in colour mode.
	 */
	private final TextureRegion[] cellHints;
	/**
	 * Remaining flash frames per cell: flashCell sets 30, and draw fades a white overlay by timer
	 * / 30 and decrements the timer once per drawn frame.
	 */
	private final int[] fadeTimers;
   /**
    * Conflict flags set from outside through setConflict. They are separate from hasConflict,
    * which draw evaluates itself each frame.
    */
   private final boolean[] conflicts;

   /**
    * flashing lets draw skip the fade loop when no timer runs. locked hides player digits. paused
    * hides the cursor, pencil marks and selected-digit colouring.
    */
   private boolean flashing, locked, paused;
   /**
    * alpha scales flash overlays and is set to 1 before each flash sequence. currentLeft and
    * currentRight are the animated horizontal bounds, recomputed by update.
    */
   private float alpha, currentLeft, currentRight;
   /**
    * Which slide animation update is running; NONE means the board rests at left..right.
    */
   private FrameListener.FrameEvent animState = FrameListener.FrameEvent.NONE;
   /**
    * cursor and the cell indices below use -100 to mean no cell. animFrame counts animation frames
    * up to 20. A noteLevel of 0 disables note colouring and note-group checks.
    */
   private int animFrame, cursor = -100, selectedDigit = 0, noteLevel;
   /**
    * colorMode fills cells from the palette by region and draws zigzag borders and the frame
    * image. Otherwise regions alternate grey and white and the board base image is drawn.
    */
   private boolean colorMode, showHighlight, showOverlay;
	private int touchedCell = -100, highlightCell = -100;

	/**
	 * Told which slide event finished once update passes frame 20.
	 */
	private FrameListener animator;
	/**
	 * Receives press, drag-out, cancel and click events from the onTouch methods, which call it
	 * without a null check.
	 */
	private TouchListener pressHandler;
	/**
	 * Told which cell was tapped after a complete click.
	 */
	private LayoutDirection.Callback cellListener;
	/**
	 * Supplies optional per-cell tint colours and their alpha; read only while showOverlay is
	 * true.
	 */
	private TutorialOverlay hintMarks;

   private MarkerListener markerListener;
   private ProgressListener progressListener;
	private GameConstants.MarkerLevel marker= GameConstants.MarkerLevel.NO_MARKER;
	/**
	 * markerStart is the wall-clock ms the current marker session counts from. elapsed is the last
	 * value updateMarker computed, and is Long.MAX_VALUE until then or after a reset.
	 */
	private long markerStart = 0, elapsed = Long.MAX_VALUE;	//in ms (where applicable)
   /**
    * While true, update does not advance the marker timer; onPause and tryStartMarker set it and
    * onTick clears it.
    */
   private boolean markerActive;
   /**
    * Highest level tryAdvanceMarker steps up to before wrapping back to ordinal 1.
    */
   private GameConstants.MarkerLevel maxMarker = GameConstants.MarkerLevel.NO_MARKER;

   /**
    * Hands GlView the textures it draws with: the skin's three digit fonts, then the shared game,
    * board base, zigzag and frame images.
    */
   GridBoardView(Context context, float left, float top, float right, float bottom, Assets skin) {
      super(context, new BitmapRes[]{skin.userDigitImage.texture,
              skin.givenDigitImage.texture,
              skin.noteDigitImage.texture,
              GameImages.gameImage, GameImages.boardBaseImage,
              GameImages.boardZigzagImage, GameImages.boardFrameImage});
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      this.skin = skin;

		// The board size follows from the triangle shape's side count: blockSize is its square,
		// and cellCount is the square of blockSize.
		groupSide = GameConstants.Shape.TRI.sides;
		blockSize = groupSide * groupSide;
		cellCount = blockSize * blockSize;
		// Every pencil state starts as NONE, so drawing and conflict code never meet a null entry.
		cellStates = new GameConstants.PendingState[cellCount][blockSize];
		for(int i = 0; i < cellCount * blockSize; i++)
			cellStates[i / blockSize][i % blockSize] = GameConstants.PendingState.NONE;
		givens = new byte[cellCount];
		values = new byte[cellCount];
		notes = new byte[cellCount];
		userDigits = new byte[cellCount];
		cellDigits = new byte[cellCount];
		// The rectangle is split evenly into cells; height uses top - bottom because y grows
		// upward. A width of 900 with blockSize 9 gives 100-unit cells.
		cellWidth = (right - left) / blockSize;
		cellHeight = (top - bottom) / blockSize;
		lineWidth = cellWidth / 6;			//divide the cell in 6ths
		cellHints = new TextureRegion[cellCount];
		conflicts = new boolean[cellCount];
		fadeTimers = new int[cellCount];
	}

   /**
    * Copies givens and resets cellDigits to them, which drops any shown player digit;
    * setUserDigits merges player digits back. A shorter arr leaves the remaining cells unchanged.
    */
   void setGivens(byte[] arr) {
      for(int i = 0; i < arr.length; i++)
         cellDigits[i] = givens[i] = arr[i];
   }

   /**
    * Rebuilds userDigits and cellDigits from scratch. Every cell first reverts to its given; then
    * each player digit is stored but shown only where there is no given. For example, given 0 and
    * user 4 shows 4, while given 7 and user 4 keeps showing 7. A null arr just clears all player
    * digits.
    */
   void setUserDigits(byte[] arr) {
      for(int i = 0; i < userDigits.length; i++) {
         userDigits[i] = 0;
         cellDigits[i] = givens[i];
      }
      if(null != arr) for(int i = 0; i < arr.length; i++) {
         userDigits[i] = arr[i];
         if(cellDigits[i] == 0)
            cellDigits[i] = arr[i];
      }
   }

   /** Sets the region value of each cell according to {@code arr}
    * (each byte in {@code arr} gets placed in the cells in linear order
    * with 0 being the upper-left-most cell) and picks the border of each cell.
    * <i>arr.length</i> should equal {@link #cellCount}.
    * @param arr the region values to be drawn*/
   void setValues(byte[] arr) {
		// All region values are copied before the second loop, because each cell's border depends
		// on its neighbours' new values.
		for(int i = 0; i < arr.length; i++)
			values[i] = arr[i];
      byte l, t, r, b;
      // Neighbours are taken by linear index (i-1, i-blockSize, i+1, i+blockSize), with 0
      // substituted only where that index would leave the array.
      for(int i = 0; i < arr.length; i++) {
         l = i != 0           ? values[i - 1]         : 0;
         t = i >= blockSize   ? values[i - blockSize] : 0;
         r = i != cellCount-1 ? values[i + 1]         : 0;
         b = i <  cellCount-blockSize ? values[i + blockSize] : 0;
         cellHints[i] = BoardZigzagImage.Variant.select(values[i], l, t, r, b);
      }
	}

   void setNotes(byte[] arr) {
      for(int i = 0; i < arr.length; i++)
         notes[i] = arr[i];
   }

   // accessor & mutator methods
   void setShowHighlight(boolean showHighlight) {
      this.showHighlight = showHighlight;
   }

   void setHighlightCell(int cell) {
      this.highlightCell = cell;
   }

   final void setNoteLevel(int noteLevel) {
      this.noteLevel = noteLevel;
   }

   final void setMaxMarker(GameConstants.MarkerLevel marker) {
      maxMarker = marker;
   }

   final void setOverlay(TutorialOverlay overlay) {
      this.hintMarks = overlay;
   }

   final void setOverlayVisible(boolean visible) {
      showOverlay = visible;
   }

   final void setMarker(GameConstants.MarkerLevel marker) {
      this.marker = marker;
   }

	public final void setSelectedDigit(int digit) {
		selectedDigit = digit;
	}

   /**
    * Flattens pencil states cell by cell, blockSize bytes per cell, each the enum ordinal;
    * setStates reads the same layout back. With blockSize 9, digit 3 of cell 2 lands at byte 2*9+2
    * = 20.
    */
   byte[] getStateBytes() {
      byte[] bytes = new byte[cellCount * blockSize];
      for(int i = 0; i < cellStates.length; i++)
         for(int j = 0; j < cellStates[i].length; j++)
            bytes[i * blockSize + j] = (byte)cellStates[i][j].ordinal();
      return bytes;
   }

   /**
    * Returns a copy, so the caller's array does not follow later changes to the board.
    */
   byte[] getUserDigits() {
      byte[] bytes = new byte[cellCount];
      for(int i = 0; i < userDigits.length; i++)
         bytes[i] = userDigits[i];
      return bytes;
   }

   /**
    * Works in two passes: the first counts flagged cells to size the array exactly, the second
    * writes their indices in ascending order. Returns null rather than an empty array when no cell
    * is flagged.
    */
   byte[] getConflictBytes() {
      int count = 0;
      for(boolean conflict : conflicts)
         if (conflict) ++count;
      if(0 == count) return null;
      byte[] bytes = new byte[count];
      for(int i = 0, j = 0; i < conflicts.length; i++)
         if(conflicts[i]) bytes[j++] = (byte)i;
      return bytes;
   }

   /**
    * Clears all pencil states first, so cells past the end of arr, or all cells when arr is null,
    * end up NONE.
    */
   void setStates(byte[] arr) {
      for(int i = 0; i < cellStates.length; i++)
         for(int j = 0; j < cellStates[i].length; j++)
            cellStates[i][j] = GameConstants.PendingState.NONE;
      if(null == arr) return;
      for(int i = 0; i < arr.length; i++) {
         // Bytes that fromIndex does not map to a state fall back to NONE rather than leaving null
         // in the grid.
         GameConstants.PendingState state = GameConstants.PendingState.fromIndex(arr[i]);
         if(null == state) state = GameConstants.PendingState.NONE;
         cellStates[i / blockSize][i % blockSize] = state;
      }
   }

   void clearConflicts() {
      for(int i = 0; i < conflicts.length; i++)
         conflicts[i] = false;
   }

   // removes user digits and notes, leaving only the givens
   void clearUserInput() {
      // Only player digits and pencil states are reset; givens, region values and the notes colour
      // codes stay.
      for(int i = 0; i < cellCount; i++) {
         userDigits[i] = 0;
         cellDigits[i] = givens[i];
         for(int digit = 1; digit <= blockSize; digit++)
            cellStates[i][digit - 1] = GameConstants.PendingState.NONE;
      }
   }

   final GameConstants.MarkerLevel getMarker() {
      // Reads under the same lock the marker timer methods write under.
      synchronized(lock) {
         return marker;
      }
   }

	public final int getSelectedDigit() {return selectedDigit;}
	public final int getCursor() {return cursor;}
	public final float getLeft() {return left;}
	public final float getRight() {return right;}
	public final float getTop() {return top;}
	public final float getBottom() {return bottom;}

   final int getValue(int cell) {
      return values[cell];
   }

	final int getGiven(int cell) {
		return givens[cell];
	}

   final int getNote(int cell) {
      return notes[cell];
   }

	final int getDigit(int cell) {
		return cellDigits[cell];
	}

   final int getUserDigit(int cell) {
      return userDigits[cell];
   }

   /**
    * digit is 1-based; 0, or anything above blockSize, throws ArrayIndexOutOfBoundsException.
    */
   final GameConstants.PendingState getCellState(int cell, int digit) {
      return cellStates[cell][digit - 1];
   }

   public final void setCursor(int cell) {
      this.cursor = cell;
   }

   final void setColorMode(boolean colorMode) {
      this.colorMode = colorMode;
   }

   void setConflict(int cell, boolean b) {
      conflicts[cell] = b;
   }

   final void setCellState(int cell, int digit, GameConstants.PendingState state) {
      cellStates[cell][digit - 1] = state;
   }

   /**
    * Does not check for a given. On a given cell, cellDigits then holds the player digit, although
    * draw still shows the given.
    */
   final void setUserDigit(final int cell, final int digit) {
      cellDigits[cell] = userDigits[cell] = (byte)digit;
   }

   public final void setCellListener(LayoutDirection.Callback cellListener) {
      this.cellListener = cellListener;
   }

   /**
    * Stores the handler that the touch methods notify.
    */
   public final void setSkin(TouchListener pressHandler) {
      this.pressHandler = pressHandler;
   }

   final void setAnimator(FrameListener animator) {
      this.animator = animator;
   }

   final void setMarkerListener(MarkerListener markerListener) {
      this.markerListener = markerListener;
   }

	final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Paints back to front in one pass per frame: cell fills, level-2 marker sprites and overlay
	 * tints; zigzag borders; the frame or base image; the cursor; conflict marks with digits or
	 * pencil marks; level-1 marker lines; flash overlays; and the highlight. Each layer covers the
	 * ones drawn before it.
	 */
	@Override
	protected void draw(GL10 gl) {
      gl.glEnable(GL10.GL_BLEND);
      // GL_ONE as the source factor expects colours already multiplied by alpha; blending stays on
      // for the whole pass and is disabled at the end.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//background
		int fillColor, fillRGB, strokeRGB; float digitSize, red, green, blue, x0, y0, x1, y1;
		for(int i = 0; i < cellCount; i++) {
			int row = i / blockSize, col = i % blockSize;	//digit coordinates for cell #i
			if(colorMode) {
				fillRGB = GameConstants.RGB_PALETTE[values[i]];
			} else {
				// Without colour mode, regions alternate by the parity of their value: even values
				// are light grey, odd values white.
				fillRGB = values[i] % 2 == 0 ? Color.rgb(228,228,228) : Color.WHITE;
				// Note colours replace that fill, and a two-colour note blends both; notes 35
				// gives colour 5 blended with colour 3.
				if(noteLevel > 0 && notes[i] > 0) {
					int firstNote = notes[i] % 10;
					int secondNote = (notes[i] / 10) % 10;
					fillRGB = GameConstants.HIGHLIGHT_COLORS[firstNote];
					if(secondNote > 0)
						fillRGB = AppUtils.helper.blendColors(fillRGB, GameConstants.HIGHLIGHT_COLORS[secondNote]);
            }
			}
         red   = Color.red(fillRGB)   / 255f;
         green = Color.green(fillRGB) / 255f;
         blue  = Color.blue(fillRGB)  / 255f;
         // Cell corners: x runs from the animated left edge and y runs downward from top, so y1 <
         // y0.
         x0 =          col       * cellWidth  + currentLeft;
         y0 = top -    row       * cellHeight;
			x1 = (1 + col)          * cellWidth  + currentLeft;
			y1 = top - (1 + row) * cellHeight;
         GlRenderHelper.fillRect(gl, x0, y0, x1, y1, red, green, blue, 1f);

         // Level-2 marker: tints a sprite over each cell that holds the selected digit, or that is
         // empty with a pencil mark for it; a noteLevel of 9 or more uses the dimmer colour.
         if(marker == GameConstants.MarkerLevel.MARKER_LEVEL2 && selectedDigit != 0
               && isFilledWith(i, selectedDigit)) {
               int markerRGB = noteLevel >= 9
                     ? markerDimColor : markerColor;
               red   = (float)Color.red(markerRGB)   / 255f;
               green = (float)Color.green(markerRGB) / 255f;
               blue  = (float)Color.blue(markerRGB)  / 255f;
            SpriteSheet gSheet = GameImages.gameImage;
            GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, gSheet.getTextureId(), gSheet.sprite731x733w144, red, green, blue, 1f);
            }

            if(showOverlay) {
            // getColorFor returning null leaves the cell untinted.
            Integer color = hintMarks.getColorFor(i);
            if(null != color)
               GlRenderHelper.fillRect(gl, x0, y0, x1, y1,
                     (float)Color.red(color)   / 255f,
                     (float)Color.green(color) / 255f,
                     (float)Color.blue(color)  / 255f,
                     hintMarks.getHintAlpha());
            }
		}

      if(colorMode) {
         // Each cell's border texture, chosen by setValues, is drawn untinted over its fill.
         for(int i = 0; i < cellCount; i++) {
            int row = i / blockSize, col = i % blockSize;
            red = green = blue = 1f;
            x0 =          col       * cellWidth  + currentLeft;
            y0 = top -    row       * cellHeight;
            x1 = (1 + col)          * cellWidth  + currentLeft;
            y1 = top - (1 + row) * cellHeight;
            BoardZigzagImage image = GameImages.boardZigzagImage;
            GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, image.getTextureId(),
                  cellHints[i], red, green, blue, 1f);
         }
      }

      //board base
      float frameWidth  = (currentRight - currentLeft) * 960 / 900f;
      // The frame image is 960/900 of the board in both directions and centred on it; a
      // 900-unit-wide board gets a 960-unit frame starting 30 units to its left.
      float frameHeight = (top - bottom) * 960 / 900f;
      float l = (currentLeft + currentRight) / 2 - frameWidth / 2;
      float t = (top + bottom) / 2 + frameHeight / 2;
      float r = l + frameWidth;
      float b = t - frameHeight;

		//frame & board
      if(colorMode) {
         Background boardFrameImage = GameImages.boardFrameImage;
         GlRenderHelper.drawTextureBounds(gl, l, t, r, b, boardFrameImage.getTextureId(),
                 boardFrameImage.backgroundRegion,
               1f, 1f, 1f, 1f);
      } else {
         Board boardBaseImage = GameImages.boardBaseImage;
         GlRenderHelper.drawTextureBounds(gl, l, t, r, b, boardBaseImage.getTextureId(),
                 boardBaseImage.boardRegion, 1f, 1f, 1f, 1f);
      }

      // With the initial cursor of -100, rowOf and columnOf give negative values (Java division
      // and remainder keep the sign, -11 and -1 for blockSize 9), so the sprite is placed outside
      // the grid.
      if(!paused) {
         //cursor (row,col) coordinates
         int curRow = rowOf(cursor), curCol = columnOf(cursor);
         red = 1f; green = blue = 0f;
         x0 =          curCol       * cellWidth  + currentLeft;
         y0 = top -    curRow       * cellHeight;
         x1 = (1 + curCol)          * cellWidth  + currentLeft;
         y1 = top - (1 + curRow) * cellHeight;
         SpriteSheet gSheet = GameImages.gameImage;
         GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, gSheet.getTextureId(), gSheet.sprite585x733w144, 1f, 0f, 0f, 1f);
      }

      // if board is invalid
		for(int i = 0; i < cellCount; i++) {
			int row = i / blockSize, col = i % blockSize;  //digit coordinates for cell #i
			red = green = blue = 1f;
         float w = cellWidth, h = cellHeight;
         // hasConflict is evaluated for every cell each frame, independently of the externally set
         // conflicts flags drawn next, so one cell can get both sprites.
         if (hasConflict(i)) {
            red = 1f;
            green = 0f;
            blue = 168f/255;
            x0 = currentLeft + col * w;
            y0 = top - row * h;
            x1 = x0 + w;
            y1 = y0 - h;
            SpriteSheet gSheet = GameImages.gameImage;
            GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, gSheet.getTextureId(), gSheet.sprite292x732w146,
                  red, green, blue, 1f);
         }
         if(conflicts[i]) {
            red = 1f;
            green = blue = 87f/255;
            x0 = currentLeft + col * w;
            y0 = top - row * h;
            x1 = x0 + w;
            y1 = y0 - h;
            SpriteSheet gSheet = GameImages.gameImage;
            GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, gSheet.getTextureId(), gSheet.sprite0x732w146,
                  red, green, blue, 1f);
         }

			// Digits equal to the selected digit turn blue, except while paused; fillColor is used
			// for givens and strokeRGB for player digits.
			fillColor = Color.BLACK; strokeRGB = Color.DKGRAY;
			if(cellDigits[i] == selectedDigit && !paused) {
				fillColor = strokeRGB = Color.BLUE;
			}

			// Digits are drawn square, sized by the smaller cell side.
			if(cellWidth < cellHeight)
				digitSize = cellWidth;
			else
				digitSize = cellHeight;

			red   = (float)Color.red(fillColor)   / 255f;
			green = (float)Color.green(fillColor) / 255f;
			blue  = (float)Color.blue(fillColor)  / 255f;

			// Only one of given, player digit or pencil marks is drawn per cell, in that priority;
			// player digits are hidden while locked, and pencil marks while paused.
			if(givens[i] != 0) {				//givens
            x0 = col * cellWidth + cellWidth / 2 + currentLeft;
            y0 = top - (row * cellHeight + cellHeight / 2);
            GlRenderHelper.drawDigit(gl, x0, y0, digitSize, digitSize, skin.givenDigitImage, givens[i], red, green, blue, 1f);

			} else if (userDigits[i] != 0 && !locked) {	//user digit
				red   = (float)Color.red(strokeRGB)   / 255f;
				green = (float)Color.green(strokeRGB) / 255f;
				blue  = (float)Color.blue(strokeRGB)  / 255f;
            x0 = col * cellWidth + cellWidth / 2 + currentLeft;
            y0 = top - (row * cellHeight + cellHeight / 2);
				GlRenderHelper.drawDigit(gl, x0, y0, digitSize, digitSize, skin.userDigitImage, userDigits[i], red, green, blue, 1f);

			} else if(!paused) for(int j = 0; j < blockSize; j++) { //notes
				if (cellStates[i][j] != GameConstants.PendingState.NONE) {

					float _red, _green, _blue;
               // Under the level-2 marker, pencil marks of the selected digit are forced to blue;
               // other marks use their state's colour.
               if(marker == GameConstants.MarkerLevel.MARKER_LEVEL2 && j + 1 == selectedDigit) {
               _red    = Color.red(Color.BLUE)   / 255f;
               _green  = Color.green(Color.BLUE) / 255f;
               _blue   = Color.blue(Color.BLUE)  / 255f;
               } else {
               _red    = (float)Color.red(cellStates[i][j].fillColor)   / 255f;
               _green  = (float)Color.green(cellStates[i][j].fillColor) / 255f;
               _blue   = (float)Color.blue(cellStates[i][j].fillColor)  / 255f;
               }

					// Pencil digit j+1 sits in a groupSide × groupSide sub-grid, at sub-column j %
					// groupSide and sub-row j / groupSide, centred in its sub-cell. With groupSide
					// 3, digit 5 (j = 4) gets col*w + w/6 + w/3 = col*w + w/2, the cell's centre.
					float xPos = currentLeft + (col * cellWidth + cellWidth / 2 / groupSide + cellWidth * (j % groupSide) / groupSide);
					float yPos = top - (row * cellHeight + cellHeight / 2 / groupSide + cellHeight * (j / groupSide) / groupSide);

					GlRenderHelper.drawDigit(gl, xPos, yPos, digitSize / 2.7f, digitSize / 2.7f,
							skin.noteDigitImage, j + 1, _red, _green, _blue, 1f);
				}
			}
		}

		//"fill_in" marker - row, column, region and note region hits of the selected digit
		if (marker == GameConstants.MarkerLevel.MARKER_LEVEL1 && selectedDigit != 0) {
			// Level-1 marker: each cell gets a horizontal line if its row holds the selected digit
			// and a vertical line if its column does (both together make a full cross). Otherwise
			// a small plus is drawn if its region, a shared note group or the cell's own given
			// blocks it. The alpha comes from the marker colour itself.
			red   = (float)Color.red(  GameConstants.MarkerLevel.MARKER_LEVEL1.color) / 255.0f;
			green = (float)Color.green(GameConstants.MarkerLevel.MARKER_LEVEL1.color) / 255.0f;
			blue  = (float)Color.blue( GameConstants.MarkerLevel.MARKER_LEVEL1.color) / 255.0f;
			float a = (float)Color.alpha(GameConstants.MarkerLevel.MARKER_LEVEL1.color) / 255.0f;
			for (int i = 0; i < cellCount; i++) {
				int row = i / blockSize, col = i % blockSize;	//digit coordinates for cell #i
				// These helpers include the cell itself, so a cell already holding the digit is
				// always marked.
				boolean rowValueConflict = hasRowValue(row, selectedDigit);					//"row conflict"
				boolean columnValueConflict = hasColumnValue(col, selectedDigit);				//"column conflict"
				boolean intervarValueConflict = hasRegionValue(i, selectedDigit);			//"freespace conflict"
				if(rowValueConflict) {
					// horizontal line
               float lX = col       * cellWidth + currentLeft;
               float lY = top - (row * cellHeight + cellHeight / 2);
               float lXX= (1 + col) * cellWidth + currentLeft;
               GlRenderHelper.drawLine(gl, lX, lY, lXX, lY, lineWidth, red, green, blue, a);
				}
				if(columnValueConflict) {
               float lX = col * cellWidth + cellWidth / 2 + currentLeft;
               float lY = top - row * cellHeight;
               float lYY= top - (1 + row) * cellHeight;
               GlRenderHelper.drawLine(gl, lX, lY, lX, lYY, lineWidth, red, green, blue, a);
				}
				// The plus spans the middle half of the cell in each direction, from a quarter to
				// three quarters.
				if(intervarValueConflict && !(rowValueConflict || columnValueConflict)) {
                  float lX = col       * cellWidth   + cellWidth/2 + currentLeft;
                  float lY = top - (row * cellHeight + cellHeight/4);
                  float lXX= col       * cellWidth   + cellWidth/2 + currentLeft;
                  float lYY= top - ((1 + row) * cellHeight - cellHeight/4);
                  GlRenderHelper.drawLine(gl, lX, lY, lXX, lYY, lineWidth, red, green, blue, a);
					// horizontal line
					lX = col       * cellWidth   + cellWidth /4  + currentLeft;
					lY = top - (row * cellHeight + cellHeight/2);
					lXX= (1 + col) * cellWidth   - cellWidth /4  + currentLeft;
                  GlRenderHelper.drawLine(gl, lX, lY, lXX, lY, lineWidth, red, green, blue, a);
				}
            boolean intervarNoteConflict = hasNoteConflict(i, selectedDigit);
            if(!(rowValueConflict || columnValueConflict || intervarValueConflict) && intervarNoteConflict) {
               float lX = col       * cellWidth   + cellWidth/2 + currentLeft;
               float lY = top - (row * cellHeight + cellHeight/4);
               float lXX= col       * cellWidth   + cellWidth/2 + currentLeft;
               float lYY= top - ((1 + row) * cellHeight - cellHeight/4);
                  GlRenderHelper.drawLine(gl, lX, lY, lXX, lYY, lineWidth, red, green, blue, a);
               // horizontal line
               lX = col       * cellWidth   + cellWidth /4  + currentLeft;
               lY = top - (row * cellHeight + cellHeight/2);
               lXX= (1 + col) * cellWidth   - cellWidth /4  + currentLeft;
                  GlRenderHelper.drawLine(gl, lX, lY, lXX, lY, lineWidth, red, green, blue, a);
            }
            // A given of any digit also marks the cell with the same plus.
            if(!(rowValueConflict || columnValueConflict || intervarValueConflict || intervarNoteConflict) && givens[i] != 0) {
               float lX = col       * cellWidth   + cellWidth/2 + currentLeft;
               float lY = top - (row * cellHeight + cellHeight/4);
               float lXX= col       * cellWidth   + cellWidth/2 + currentLeft;
               float lYY= top - ((1 + row) * cellHeight - cellHeight/4);
               GlRenderHelper.drawLine(gl, lX, lY, lXX, lYY, lineWidth, red, green, blue, a);
               // horizontal line
               lX = col       * cellWidth   + cellWidth /4  + currentLeft;
               lY = top - (row * cellHeight + cellHeight/2);
               lXX= (1 + col) * cellWidth   - cellWidth /4  + currentLeft;
               GlRenderHelper.drawLine(gl, lX, lY, lXX, lY, lineWidth, red, green, blue, a);
            }
			}
		}
		// Each drawn frame fades active cells by one step, at opacity timer / 30 * alpha; 15
		// frames left gives 0.5. Once no timer is positive, flashing is cleared and later frames
		// skip this loop.
		if(flashing) {
         boolean shouldFlash = false;
			for(int i = 0; i < cellCount; i++) {
				if(fadeTimers[i] > 0) {
               shouldFlash = true;
					int row = i / blockSize, col = i % blockSize;
               x0 = col * cellWidth + currentLeft;
               y0 = top - row * cellHeight;
               x1 = (1 + col) * cellWidth + currentLeft;
               y1 = top - (1 + row) * cellHeight;
					GlRenderHelper.fillRect(gl, x0, y0, x1, y1, 1f, 1f, 1f, (float)fadeTimers[i] / 30f * alpha);
					fadeTimers[i]--;
				}
			}
         flashing = shouldFlash;
		}
      // Drawn last, so the highlight sits over every other layer.
      if(showHighlight) {
         int row = highlightCell / blockSize;
         int col = highlightCell % blockSize;
         x0 = currentLeft + col * cellWidth;
         y0 = top - row * cellHeight;
         x1 = x0 + cellWidth;
         y1 = y0 - cellHeight;
         SpriteSheet gSheet = GameImages.gameImage;
         GlRenderHelper.drawTextureBounds(gl, x0, y0, x1, y1, gSheet.getTextureId(), gSheet.sprite146x732w146,
               1f, 0f, 0f, 196f/255);
      }
		gl.glDisable(GL10.GL_BLEND);
	}

   /**
    * Freezes marker progress, since update skips updateMarker while markerActive is true.
    */
   @Override
   public void onPause() {
      synchronized (lock) {
         markerActive = true;
      }
   }

   /**
    * Moves markerStart later by millisUntilFinished, so the next updateMarker measures that much
    * less elapsed time; it then lets update advance the marker again.
    */
   @Override
   public void onTick(long millisUntilFinished) {
      synchronized (lock) {
         markerStart += millisUntilFinished;
         markerActive = false;
      }
   }

   /**
    * Long.MAX_VALUE when no marker is set, or when one is set but updateMarker has not run since
    * the last reset.
    */
   long getElapsedTime() {
      synchronized(lock) {
         if(marker != GameConstants.MarkerLevel.NO_MARKER)
            return elapsed;
      }
      return Long.MAX_VALUE;
   }

   /**
    * Once more than MARKER_LENGTH ms have passed since markerStart, a new session needs the
    * property data to grant one for mapId. If granted, it starts over at MARKER_LEVEL1 with the
    * timer restarted at now; if refused, it clears the marker and returns false. Within a session
    * the level steps up one ordinal until maxMarker, then wraps to ordinal 1. The listener is
    * notified either way, and true is returned only if a marker remains.
    */
   boolean tryAdvanceMarker(MapStage mapId, long now) {
      boolean changed = true;
      synchronized(lock) {
         if(now - markerStart > MARKER_LENGTH) {
            if(App.getInstanceOrThrow().getPropertyData().useMarker(mapId)) {
               int index = GameConstants.MarkerLevel.MARKER_LEVEL1.ordinal();
               marker = GameConstants.MarkerLevel.values()[index];
               markerStart = now;
            } else {
               changed = false;
               marker = GameConstants.MarkerLevel.NO_MARKER;
            }
         } else { // Advance the marker level
            int index = marker.ordinal() < maxMarker.ordinal()
                  ? marker.ordinal() + 1
                  : 1;
            marker = GameConstants.MarkerLevel.values()[index];
         }
         markerListener.onMarkerChanged(marker);
         return changed && marker != GameConstants.MarkerLevel.NO_MARKER;
      }
   }

   /**
    * Restores a saved session: markerStart is backdated by elapsed so progress continues, and
    * elapsed 60000 reports about 0.333. markerActive stays true, so update does not tick it until
    * onTick runs. NO_MARKER, or an elapsed time beyond MARKER_LENGTH, resets instead. Both
    * listeners must be set.
    */
   boolean tryStartMarker(GameConstants.MarkerLevel marker, long elapsed) {
      if(marker != GameConstants.MarkerLevel.NO_MARKER && elapsed <= MARKER_LENGTH) {
         synchronized(lock) {
            markerActive = true;
            long now = System.currentTimeMillis();
            this.marker = marker;
            markerStart = now - elapsed;
            updateMarker(now);
            markerListener.onMarkerChanged(this.marker);
            return this.marker != GameConstants.MarkerLevel.NO_MARKER;
         }
      } else {
         resetMarker();
         return false;
      }
   }

   /**
    * Returns the marker state to that of a fresh board and notifies the listener with NO_MARKER.
    */
   void resetMarker() {
      synchronized(lock) {
         markerActive = false;
         markerStart = 0;
         elapsed = Long.MAX_VALUE;
         marker = GameConstants.MarkerLevel.NO_MARKER;
         markerListener.onMarkerChanged(marker);
      }
   }

   /**
    * Lets the thread from startFlashing run animateFill without keeping the view reachable; if the
    * view has been collected by the time the thread runs, nothing happens.
    */
   private static final class WeakRunnable implements Runnable {

      private final WeakReference ref;

      private WeakRunnable(GridBoardView v) {
         ref = new WeakReference(v);
      }

      @Override
      public void run() {
         GridBoardView v = (GridBoardView) ref.get();
         if(null != v) {
            v.animateFill();
         }
      }
   }

   /**
    * Emits n particles near the cell centre, alternating ring (even i) and sparkle textures. Each
    * gets a random offset of up to ±0.65 of the cell size, starts a tenth of that offset from the
    * centre and also passes the offset to spawnInRect. Sizes range from cellWidth / 3.5 to twice
    * that.
    */
   private void spawnParticles(int cell, int n) {
      float xCenter = cellCenterX(cell);
      float yCenter = cellCenterY(cell);
      Random r = AppUtils.random;
      for(int i = 0; i < n; i++) {
         float dx = cellWidth  * (r.nextFloat() - 0.5f) * 1.3f;
         float dy = cellHeight * (r.nextFloat() - 0.5f) * 1.3f;
         float spawnX = xCenter + dx / 10;
         float spawnY = yCenter + dy / 10;
         float sz = cellWidth*(1+r.nextFloat())/3.5f;
         float rot = r.nextBoolean() ? 10f : -10f;
         if (i % 2 == 0) {
            Particle[] sparkles = Effects.pool.getParticles();
            TextureRegion ring = GameImages.particlesImage.ring;
            Particle.spawnInRect(sparkles, ring, spawnX, spawnY,
               sz, Easing.OUT_QUAD, Easing.OUT_QUAD,
               dx, dy, 0.98f, 24,
               0, rot, Easing.FULL, Easing.OUT_QUAD, 0.8f, 0.8f, 1f, 1f, 0, 30);
         } else {
            Particle[] sparkles = Effects.pool.getParticles();
            TextureRegion sparkle = GameImages.particlesImage.sparkle;
            Particle.spawnInRect(sparkles, sparkle, spawnX, spawnY,
                  sz, Easing.OUT_QUAD, Easing.OUT_QUAD,
                  dx, dy, 0.94f, 24,
                  0, rot, Easing.FULL, Easing.OUT_QUAD, 1f, 1f, 0.5f, 0.8f, 0, 30);
         }
      }
   }

   /**
    * Starts a 30-frame fade for the cell and makes draw process timers again.
    */
   private void flashCell(final int index) {
      flashing = true;
      fadeTimers[index] = 30;
   }

   /**
    * Emits 96 particles: sparkles for even i, and glows 1.2 times larger for odd i. Each goes
    * along a random angle at a distance of 0.35 to 3.85 cell widths, starts at 1/18 of that
    * displacement from the centre and has a life value of 30 to 59.
    */
   private void spawnBurst(final int cell) {
      final float xCenter = cellCenterX(cell);
      final float yCenter = cellCenterY(cell);
      Random r = AppUtils.random;
      for(int i = 0; i < 96; i++) {
         float A = (float)(r.nextFloat() * 2 * Math.PI);
         float d = cellWidth *(0.1f + r.nextFloat()) * 3.5f;
         float dx = d * (float)Math.cos(A);
         float dy = d * (float)Math.sin(A);
         float size = cellWidth*(1+r.nextFloat())/4;
         float rot = (r.nextFloat() - 0.5f) * 30f;
         int life = 30 + r.nextInt(30);
         if (i % 2 == 0) {
            Particle[] sparkles = Effects.pool.getParticles();
            TextureRegion sparkle = GameImages.particlesImage.sparkle;
            Particle.spawnInRect(sparkles, sparkle,
                  xCenter + dx / 18, yCenter + dy / 18,
                  size, Easing.OUT_CUBIC, Easing.OUT_CUBIC,
                  dx, dy, 0.95f, 20, 0, rot,
                  Easing.OUT_QUINT, Easing.IN_CUBIC, 1f, 1f, 1f, 1f, 0, life);
         } else {
            Particle[] glows = Effects.pool.getParticles();
            TextureRegion glow = GameImages.particlesImage.glow;
            Particle.spawnInRect(glows, glow,
                  xCenter + dx/18, yCenter + dy/18,
                  1.2f * size, Easing.OUT_CUBIC, Easing.OUT_CUBIC,
                  dx, dy, 0.95f, 20,
                  0, rot, Easing.OUT_QUINT, Easing.IN_CUBIC, 1f, 1f, 1f, 1f, 0, life);
         }
      }
   }

   private static final int markerColor;
   private static final int markerDimColor;

   static {
      // markerColor copies the level-2 colour; markerDimColor divides its red and green by 1.5 and
      // keeps blue and alpha, so red 255 becomes 170.
      int c = GameConstants.MarkerLevel.MARKER_LEVEL2.color;
      markerColor = Color.argb(Color.alpha(c), Color.red(c), Color.green(c), Color.blue(c));
      markerDimColor = Color.argb(Color.alpha(c), (int)(Color.red(c)/1.5f), (int)(Color.green(c)/1.5f), Color.blue(c));
   }

   // true if the cell holds the digit, or is empty and has a pending note for it
   private boolean isFilledWith(final int cell, final int digit) {
      // The pencil state is read only when the shown digit differs, and then digit must be
      // 1..blockSize because it indexes cellStates.
      return cellDigits[cell] == digit
            || cellStates[cell][digit - 1] != GameConstants.PendingState.NONE &&
            cellDigits[cell] == 0;
   }

   /**
    * Steps down the column by blockSize; the tested cell itself is included.
    */
   private boolean hasColumnValue(final int col, final int digit) {
      for(int i = col; i < cellCount; i += blockSize)
         if(cellDigits[i] == digit)
            return true;
      return false;
   }

   private boolean hasRowValue(final int row, final int digit) {
      for(int i = row*blockSize; i < row*blockSize+blockSize; i++)
         if(cellDigits[i] == digit)
            return true;
      return false;
   }

   /**
    * Region membership is equality of values, so the whole board is scanned, including the cell
    * itself.
    */
   private boolean hasRegionValue(final int cell, final int digit) {
      byte value = values[cell];
      for(int i = 0; i < cellCount; i++)
         if(values[i] == value
               && cellDigits[i] == digit)
            return true;
      return false;
   }

   /**
    * Two cells share a note group when a non-zero colour of this cell equals either colour of the
    * other. Returns true if any such cell, this one included, shows digit.
    */
   private boolean hasNoteConflict(final int cell, final int digit) {
      if(noteLevel == 0) return false;
      int c1Native = notes[cell] % 10;
      int c2Native = (notes[cell] / 10) % 10;
      for(int i = 0; i < cellCount; i++) {
         int c1ForeignNatve = notes[i] % 10,
             c2ForeignNative = (notes[i]  / 10) % 10;
         if(   (c1Native != 0 && (c1Native == c1ForeignNatve || c1Native == c2ForeignNative))
            || (c2Native != 0 && (c2Native == c1ForeignNatve || c2Native == c2ForeignNative)))
            if(cellDigits[i] == digit)
               return true;
      }
      return false;
   }

   // true if another cell in the same row, column, region or note region holds the same digit
   private boolean hasConflict(final int cell) {
      // Empty cells never conflict. Unlike the marker helpers, each check here skips the cell
      // itself, and the note-group check runs only while noteLevel is non-zero.
      int digit = cellDigits[cell];
      if(digit == 0) return false;
      int row = rowOf(cell);
      for(int i = row * blockSize; i < (row + 1) * blockSize; i++)
         if(i != cell && cellDigits[i] == digit)
            return true;
      for(int i = columnOf(cell); i < cellCount; i += blockSize)
         if(i != cell && cellDigits[i] == digit)
            return true;
      byte value = values[cell];
      for(int i = 0; i < cellCount; i++)
         if(i != cell && values[i] == value && cellDigits[i] == digit)
            return true;
      if(noteLevel != 0) {
         int c1Native = notes[cell] % 10;
         int c2Native = (notes[cell] / 10) % 10;
         for(int i = 0; i < cellCount; i++) {
            int c1ForeignNative = notes[i] % 10,
                c2ForeignNative = (notes[i] / 10) % 10;
            if(i != cell && cellDigits[i] == digit
                  && ((c1Native != 0 && (c1Native == c1ForeignNative || c1Native == c2ForeignNative))
                  || (c2Native != 0 && (c2Native == c1ForeignNative || c2Native == c2ForeignNative))))
               return true;
         }
      }
      return false;
   }

   /**
    * Returns -100 for positions off the board, which the ring builders use to clip squares at the
    * edges.
    */
   private int indexOf(final int col, final int row) {
      return col >= 0 && col < blockSize
            && row >= 0 && row < blockSize
            ? row * blockSize + col : -100;
   }

   /**
    * Computes elapsed from the wall-clock now. Past MARKER_LENGTH the marker ends and the listener
    * hears NO_MARKER; otherwise progress is reported, and 90000 ms gives 0.5. Taking the lock
    * again from tryStartMarker works because Java monitors are reentrant.
    */
   private void updateMarker(long now) {
      synchronized(lock) {
         elapsed = now - markerStart;
         if(elapsed > MARKER_LENGTH) {
            marker = GameConstants.MarkerLevel.NO_MARKER;
            markerListener.onMarkerChanged(marker);
         } else {
            float progress = (float)elapsed / MARKER_LENGTH;
            progressListener.onProgress(progress);
         }
      }
   }

   /**
    * Runs on the thread from startFlashing and picks a sweep at random. A quarter of the time it
    * uses rows and a quarter of the time columns, each possibly reversed; otherwise it uses
    * growing square rings around a corner or the middle cell. Each step flashes its cells and then
    * sleeps 40 ms, so the sweep travels across the board while draw fades the cells.
    */
   private void animateFill() {
      List<List<Integer>> steps = new ArrayList<>();
      Random r = AppUtils.random;
      if(r.nextBoolean()) { // horizontal or vertical
         if(r.nextBoolean()) { // horizontal
            for(int i = 0; i < blockSize; i++) {
               List<Integer> row = new ArrayList<>();
               for(int j = i * blockSize; j < (1+i) * blockSize; j++)
                  row.add(j);
               steps.add(row);
            }
            if(r.nextBoolean())
               Collections.reverse(steps);
         } else { // vertical
            for(int i = 0; i < blockSize; i++) {
               List<Integer> col = new ArrayList<>();
               for(int j = i; j < cellCount; j += blockSize)
                  col.add(j);
               steps.add(col);
            }
            if(r.nextBoolean())
               Collections.reverse(steps);
         }
      } else { // concentric squares
         // With an odd blockSize, half is the centre cell; 81 / 2 = 40, at row 4 and column 4.
         final int half = cellCount / 2;
         final int start;
         switch(r.nextInt(5)) {
            case 0:
               start = 0;
               break;
            case 1:
               start = blockSize - 1;
               break;
            case 2:
               start = half;
               break;
            case 3:
               start = cellCount - blockSize;
               break;
            case 4:
               start = cellCount - 1;
               break;
            default:
               start = 0;
         }
         final int startCol = columnOf(start);
         final int startRow = rowOf(start);
         // Ring i holds the cells at Chebyshev distance i from the start, clipped by indexOf;
         // blockSize rings reach the far corner even from a corner start.
         for(int i = 0; i < blockSize; i++) {
            List<Integer> sqr = new ArrayList<>();
            final int minCol = startCol - i, maxCol = startCol + i;
            final int minRow = startRow - i, maxRow = startRow + i;
            for(int col = minCol; col <= maxCol; col++) {
               for(int row = minRow; row <= maxRow; row++) {
                  if(col == minCol || col == maxCol || row == minRow || row == maxRow) {
                     int index = indexOf(col, row);
                     if(index != -100)
                        sqr.add(index);
                  }
               }
            }
            steps.add(sqr);
         }
      }
      alpha = 1;
      for(List<Integer> nums : steps) {
         for(int i : nums)
            flashCell(i);
         try {
            // An interrupt is logged and the sweep goes on with the next step.
            Thread.sleep(40);
         } catch(InterruptedException exc) { CrashlyticsLogger.recordThrowableOnly(exc);}
      }
   }

   /**
    * Celebrates the first complete group containing cell, trying its region, then its column, then
    * its row; if none is complete, it checks the first and then the second note colour group, and
    * both of those can flash. candidates starts with bits 0..blockSize set and each digit clears
    * its bit, so only bit 0 remaining (value 1) means every digit 1..blockSize appeared. With
    * blockSize 9, 1023 falls to 1 after digits 1..9, while a duplicate leaves some other bit set.
    */
   void checkRegionComplete(int cell) {
      alpha = 1;
      int candidates, digit, oldCand, newCand;
      // check interval region
      candidates = (1 << (blockSize + 1)) - 1;
      int value = values[cell];
      for(int i = 0; i < cellCount; i++) {
         if(values[i] == value) {
            digit = cellDigits[i];
            // An empty cell means the group cannot be complete; breaking leaves extra bits set, so
            // the test below fails.
            if(digit == 0)
               break;
            oldCand = candidates;
            newCand = ~(1 << digit);
            candidates = oldCand & newCand;
         }
      }
      if(candidates == 1) {
         SoundEffect.CHIME_A01.play();
         flashing = true;
         for(int i = 0; i < cellCount; i++)
            if(values[i] == value) {
               flashCell(i);
               spawnParticles(i, 3);
            }
         return;
      }


      // check column
      candidates = (1 << (blockSize + 1)) - 1;
      final int col = columnOf(cell);
      for(int i = col; i < cellCount; i += blockSize) {
         digit = cellDigits[i];
         if(digit == 0)
            break;
         oldCand = candidates;
         newCand = ~(1 << digit);
         candidates = oldCand & newCand;
      }
      if(candidates == 1) {
         SoundEffect.CHIME_A01.play();
         flashing = true;
         for(int i = col; i < cellCount; i += blockSize) {
            flashCell(i);
            spawnParticles(i, 3);
         }
         return;
      }

      // check row
      candidates = (1 << (blockSize + 1)) - 1;
      final int row = rowOf(cell);
      for(int i = row * blockSize; i < (1 + row) * blockSize; i++) {
         digit = cellDigits[i];
         if(digit == 0)
            break;
         oldCand = candidates;
         newCand = ~(1 << digit);
         candidates = oldCand & newCand;
      }
      if(candidates == 1) {
         SoundEffect.CHIME_A01.play();
         flashing = true;
         for(int i = row * blockSize; i < (1 + row) * blockSize; i++) {
            flashCell(i);
            spawnParticles(i, 3);
         }
         return;
      }

      // check notes interval
      candidates = (1 << (blockSize + 1)) - 1;
      // A cell without note colours has no note group to check.
      if(notes[cell] == 0)  return;
      int c1Native = notes[cell] % 10;
      int c2Native = (notes[cell] / 10) % 10;
      int c1ForeignNative, c2ForeignNative;
      for(int i = 0; i < cellCount; i++) {
         c1ForeignNative = notes[i] % 10;
         c2ForeignNative = (notes[i]  / 10) % 10;
         if ((c1Native == c1ForeignNative || c1Native == c2ForeignNative)) {
            digit = cellDigits[i];
            if (digit == 0)
               break;
            oldCand = candidates;
            newCand = ~(1 << digit);
            candidates = oldCand & newCand;
         }
      }
      if(candidates == 1) {
         SoundEffect.CHIME_A01.play();
         flashing = true;
         for(int i = 0; i < cellCount; i++) {
            c1ForeignNative = notes[i] % 10;
            c2ForeignNative = (notes[i]  / 10) % 10;
            if (c1Native == c1ForeignNative || c1Native == c2ForeignNative) {
               flashCell(i);
               spawnParticles(i, 3);
            }
         }
      }
      // The second colour group is checked only when the cell has a second colour.
      if(c2Native == 0) return;
      candidates = (1 << (blockSize + 1)) - 1;
      for(int i = 0; i < cellCount; i++) {
         c1ForeignNative = notes[i] % 10;
         c2ForeignNative = (notes[i]  / 10) % 10;
         if ((c2Native == c1ForeignNative || c2Native == c2ForeignNative)) {
            digit = cellDigits[i];
            if (digit == 0)
               break;
            oldCand = candidates;
            newCand = ~(1 << digit);
            candidates = oldCand & newCand;
         }
      }
      if(candidates == 1) {
         SoundEffect.CHIME_A01.play();
         flashing = true;
         for(int i = 0; i < cellCount; i++) {
            c1ForeignNative = notes[i] % 10;
            c2ForeignNative = (notes[i]  / 10) % 10;
            if (c2Native == c1ForeignNative || c2Native == c2ForeignNative) {
               flashCell(i);
               spawnParticles(i, 3);
            }
         }
      }
   }

   /**
    * Launches a burst and 8 particles at the solved cell, then flashes square rings outward from
    * it. It sleeps 30 ms per ring on the calling thread, with blockSize rings in all, which is 270
    * ms for blockSize 9.
    */
   void animateSolve(final int cell) {
      SoundEffect.CHIME_A05.play();
      final int col = columnOf(cell);
      final int row = rowOf(cell);
      final List<List<Integer>> steps = new ArrayList<>();
      for(int i = 0; i < blockSize; i++) {
         List<Integer> sqr = new ArrayList<>();
         final int minCol = col - i, maxCol = col + i;
         final int minRow = row - i, maxRow = row + i;
         for(int c = minCol; c <= maxCol; c++) {
            for(int r = minRow; r <= maxRow; r++) {
               if(c == minCol || c == maxCol || r == minRow || r == maxRow) {
                  int index = indexOf(c, r);
                  if(index != -100)
                     sqr.add(index);
               }
            }
         }
         steps.add(sqr);
      }
      spawnBurst(cell);
      spawnParticles(cell, 8);
      alpha = 1;
      for(final List<Integer> nums : steps) {
         for(int i : nums) {
            flashCell(i);
         }
         try {
            Thread.sleep(30);
         } catch(InterruptedException exc) { CrashlyticsLogger.recordThrowableOnly(exc);}
      }
   }

   void startFlashing() {
      SoundEffect.FLASHING03.play();
      // The sweep sleeps between steps, so it runs on a new thread instead of the caller's.
      new Thread(new WeakRunnable(this)).start();
   }

	/**
	 * Math.floor rather than an int cast, so a point just left of or above the grid gives -1
	 * instead of truncating to 0 and landing in the first column or row. Returns -100 off the
	 * board.
	 */
	private int cellAt(float x, float y) {
		int col = (int) Math.floor((x - currentLeft) / cellWidth);
		int row = (int) Math.floor((top - y) / cellHeight);
		return col >= 0 && col < blockSize
				&& row >= 0 && row < blockSize
				? row * blockSize + col : -100;
	}

	private float cellCenterX(int cell) {
		int col = cell % blockSize;
		return currentLeft + col * cellWidth + cellWidth / 2;
	}

	private float cellCenterY(int cell) {
		int row = cell / blockSize;
		return top - row * cellHeight - cellHeight / 2;
	}

	final int rowOf(final int cell) {
		return cell / blockSize;
	}

	final int columnOf(final int cell) {
		return cell % blockSize;
	}

	/**
	 * Ends any pending press; the result says whether the point lies strictly inside the current
	 * board bounds.
	 */
	@Override
	public boolean onTouchCancel(float x, float y) {
		touchedCell = -100;
		pressHandler.cancel();
		return currentLeft < x && x < currentRight
				&& bottom  < y && y < top;
	}

	/**
	 * Only presses on a grid cell are accepted and arm a click.
	 */
	@Override
	public boolean onTouchDown(float x, float y) {
		int cell = cellAt(x, y);
		if(cell < 0 || cell >= cellCount)
			return false;
		touchedCell = cell;
		pressHandler.onPress();
		return true;
	}

	/**
	 * Leaving the pressed cell fires onDragOut once and disarms the press; coming back does not
	 * re-arm it, so no click follows.
	 */
	@Override
	public boolean onTouchMove(float x, float y) {
		int cell = cellAt(x, y);
		if(touchedCell != cell) {
			if(touchedCell != -100)
				pressHandler.onDragOut();
			touchedCell = -100;
		}
		return currentLeft < x && x < currentRight
				&& bottom  < y && y < top;
	}

	/**
	 * A click needs the release on the same cell that was pressed, with no drag-out in between;
	 * the handler's onClick runs before the cell listener.
	 */
	@Override
	public boolean onTouchUp(float x, float y) {
		int cell = cellAt(x, y);
		if(touchedCell != -100 && touchedCell == cell) {
			touchedCell = -100;
			pressHandler.onClick();
			cellListener.onChange(this, cell);
		}
		return currentLeft < x && x < currentRight
				&& bottom  < y && y < top;
	}

	/**
	 * Starts the slide-out; when it finishes, update hides the view.
	 */
	public synchronized void reset() {
		locked = paused = false;
		animState = FrameListener.FrameEvent.FRAME_OUT;
		animFrame = 0;
	}

	/**
	 * Clears flashes and the overlay, unlocks and unpauses, and starts the slide-in from frame 0.
	 */
	@Override
	public synchronized void refresh() {
		locked = paused = false;
		for(int i = 0; i < fadeTimers.length; i++)
			fadeTimers[i] = 0;
		showOverlay = false;
		animState = FrameListener.FrameEvent.FRAME_IN;
		animFrame = 0;
		setVisible(true);
	}

	/**
	 * Runs once per frame. The marker timer advances only when a marker is set and not paused.
	 * Frames 0 to 20 map to fractions 0 to 1, so frame 10 gives 0.5. On frame 21 the animator is
	 * told the event: FRAME_OUT hides the view and returns, and FRAME_IN becomes NONE so the board
	 * snaps to exactly left..right.
	 */
	@Override
	public synchronized void update() {
      if(marker !=
            GameConstants.MarkerLevel.NO_MARKER) {
         if (!markerActive) updateMarker(System.currentTimeMillis());
      }
      if(animState == FrameListener.FrameEvent.NONE)
			return;
		float fraction = 0;
		if(animFrame <= 20) {
			fraction = animFrame / 20f;
			animFrame++;
		} else {
			animator.onFrame(this, animState);
			if(animState == FrameListener.FrameEvent.FRAME_OUT) {
				setVisible(false);
				return;
			} else
				animState = FrameListener.FrameEvent.NONE;
		}
		switch(animState) {
			case FRAME_IN:
				// Shifts the board left by right times one minus the eased fraction; this offset
				// is zero once the eased value reaches 1.
				currentLeft = left + -right * (1 - Easing.OUT_BACK.ease(fraction));
				currentRight = currentLeft + (right - left);
				break;
			case FRAME_OUT:
				// Slides the board out the same way, with the offset growing as the eased value
				// rises.
				currentLeft = left + -right * Easing.IN_BACK.ease(fraction);
				currentRight = currentLeft + (right - left);
				break;
			case NONE:
				currentLeft = left;
				currentRight = right;
				break;
		}
	}
}
