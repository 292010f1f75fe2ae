/*
 * Shows a hint dialog over the sudoku grid: solveStep or trySolveStep asks a HintFinder for the
 * next hint, and the finder fills the four public cell sets that draw then shades. update eases
 * the dialog rectangle from a flat strip to its target over eleven frames, and draw paints cell
 * overlays, a nine-slice dialog, the title and two buttons. The static LOCK is shared by every
 * instance and guards the title text, the animating flag and the interpolated bounds between the
 * update, solve and draw paths. Touches are consumed whenever the dialog is active but reach the
 * buttons only after the slide-in has finished.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import app.game.GameConstants;
import app.gltext.AnimatedButton;
import app.gltext.BitmapRes;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlView;
import app.gltext.LayoutDirection;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.TouchListener;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.images.SpriteSheet;
import sudoku.HintFinder;
import sudoku.SudokuGrid;

import com.talderix.opengl.Coordinate;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class BoardView extends GlView {

	private static final Object LOCK = new Object();

	private final GridBoardView grid;
	private final GameController controller;
	private boolean active;
	private boolean animating;
	private int animStep;
	private float top;
	private float left;
	private float bottom;
	private float right;
	private final Coordinate targetRect = new Coordinate();
	private final Coordinate startRect = new Coordinate();

	private final float originX;
	private final float originY;
	private final float cellWidth;
	private final float cellHeight;
	private final int columns;
	/**
	 * Cell indices as row * blockSize + col, filled by the HintFinder; draw shades highlighted
	 * cells dark, and tints pending or locked cells with color 1,0,0 in preference to marked cells
	 * with 0,0,1.
	 */
	public final Set highlightedCells = new HashSet();
	public final Set pendingCells = new HashSet();
	public final Set markedCells = new HashSet();
	public final Set lockedCells = new HashSet();

	/**
	 * Marker level captured at the start of each solve so restoreState can put the grid back
	 * afterwards.
	 */
	private GameConstants.MarkerLevel savedState;
	private final boolean landscape;
	private final TextCache titleLabel;
	private final TextCache buttonLabel;
	private final AnimatedButton leftButton;
	private final AnimatedButton rightButton;
	private LayoutDirection.Callback listener;
	private HintFinder solver;

	/**
	 * Cell that decides where the dialog goes; startAnimation sets it to the last element the
	 * pendingCells iteration yields, or 0 when that set is empty.
	 */
	private int cellIndex;
	/**
	 * Left button fade: fadeTicks counts draw frames, dimming over 0 to 15, holding to 285,
	 * recovering over 285 to 300, and ending at 300.
	 */
	private boolean fadeActive;
	private int fadeTicks;
	/**
	 * -1000 means no digit to select when a hint starts; any other value is pushed to the grid.
	 */
	public int selectedValue;

	BoardView(
			Context context,
			Typeface typeface,
			int columns, 
			int rows,
			GameController controller,
			GridBoardView grid)
	{
		super(context, GameImages.gameImage, GameImages.dialogImage);

		SpriteSheet spriteSheet = GameImages.gameImage;
		SpriteAtlas atlas = GameImages.dialogImage;

		this.columns = columns;
		// Set when there are fewer columns than rows; computeLayout then spans the dialog across
		// the full width below the grid.
		this.landscape = columns < rows;

		float cellSize = 
				TutorialOverlay.computeCellSize(
						columns, rows, grid.getTop() - grid.getBottom());

		// The text height is fitted to 70% of a cell.
		float textSize = GlRenderHelper.fitTextSizeByHeight(typeface, cellSize * .7f);
		Language language = Language.fromCode(getString(R.string.language));
		// Shrinks only the button label, to 0.8 of the text size for Russian and 1 for every other
		// language.
		float titleSizeFactor;
		switch (language) {
			case ru:
				titleSizeFactor = 0.8f;
				break;
			default:
				titleSizeFactor = 1;
		}
		GlRenderHelper.LineAlign titleAlign = 
				LayoutDirection.ltrLayout
				? GlRenderHelper.LineAlign.RIGHT
				: GlRenderHelper.LineAlign.LEFT;
		this.titleLabel = new TextCache("",
				textSize, typeface, language, titleAlign, 0, 1);
		String buttonLabelStr = getString(R.string.button_text);
		this.buttonLabel = new TextCache(buttonLabelStr,
				textSize * titleSizeFactor, typeface);

		this.leftButton = new AnimatedButton(0, 0, AnimatedButton.ScaleBy.HEIGHT, cellSize,
				atlas.tile1,
				atlas.tile8);
		this.rightButton = new AnimatedButton(0, 0, AnimatedButton.ScaleBy.HEIGHT, cellSize,
				spriteSheet.sprite1224x304w270);
		
		this.controller = controller;
		this.grid = grid;
		this.originX = grid.getLeft();
		this.originY = grid.getTop();
		float right = grid.getRight();
		float bottom = grid.getBottom();
		int blockSize = grid.blockSize;
		int divisor = blockSize;		
		// Both divide by blockSize, so a cell index maps to row index / blockSize and column index
		// % blockSize in draw.
		this.cellWidth = (right - originX) / divisor;
		this.cellHeight = (originY - bottom) / divisor;
		setVisible(false);
	}

	/**
	 * Any technique outside the four basic ones, null included, puts the controller in PENDING1;
	 * the basic ones set NONE.
	 */
	private void applyHintState(HintFinder.Technique technique)
	{
		GameConstants.PendingState pendingState;
		
		// the basic techniques need no pending state
		if (technique != HintFinder.Technique.FILL_LAST_ONE
				&& technique != HintFinder.Technique.CRBE
				&& technique != HintFinder.Technique.NAKED_SINGLE
				&& technique != HintFinder.Technique.HIDDEN_SINGLE) {
			pendingState = GameConstants.PendingState.PENDING1;
		} else {
			pendingState = GameConstants.PendingState.NONE;
		}
		controller.setPendingMode(pendingState);
	}

	/**
	 * Writes only targetRect, with y growing upward so top is above bottom. In portrait with
	 * blockSize 9, rows 0 to 4 put the dialog over the bottom four rows and rows 5 to 8 over the
	 * top four. Columns below 6 (9 * 2 / 3 in integer math) put it to the right of the first six
	 * columns, and the other columns put it to their left.
	 */
	private void computeLayout() 
	{
		float gridLeft = grid.getLeft();
		float gridTop = grid.getTop();
		float gridRight = grid.getRight();
		float gridBottom = grid.getBottom();
		float blockWidth = (gridRight - gridLeft) / grid.blockSize;
		float blockHeight = (gridTop - gridBottom) / grid.blockSize;
		int row =  cellIndex / grid.blockSize;
		int col =  cellIndex % grid.blockSize;
		if (landscape) {
			targetRect.left = 0;
			targetRect.right = this.columns;
			// Keeps a 3% margin of gridBottom both above and below the dialog.
			float y = .03f * gridBottom;
			targetRect.top = gridBottom - y;
			targetRect.bottom = y;
		}
		else { // portrait
			// position the dialog at the top or bottom of the screen
			if (row <= grid.blockSize/2) {
				// dialog at bottom 
				targetRect.top = gridBottom + blockHeight * 4;
				targetRect.bottom = gridBottom;
			}
			else {
				// dialog at top
				targetRect.top = gridTop;
				targetRect.bottom = gridTop - blockHeight * 4;
			}
			if (col < grid.blockSize * 2/3) {
				targetRect.left = gridLeft + blockWidth * grid.blockSize * 2/3;
				targetRect.right = this.columns;
			}
			else {
				targetRect.left = 0;
				targetRect.right = gridLeft + blockWidth * grid.blockSize * 2/3;
			}
		}
	}

	/**
	 * Must run after the finder has filled pendingCells, because computeLayout places the dialog
	 * from cellIndex.
	 */
	private void startAnimation()
	{
		this.startRect.top = 0;
		this.cellIndex = 0;
		for (Object obj : this.pendingCells) {
			this.cellIndex = (Integer) obj;
		}
		this.grid.setCursor(-100);		// kill cursor
		if (this.selectedValue != -1000) {
			this.grid.setSelectedDigit(this.selectedValue);
			this.controller.applyNumLock(this.controller.getNumLockMode() == GameConstants.Toggle.ON);
		}
		computeLayout();
		// The start rectangle is a zero-height strip at y = 0 with the target's width, so the
		// dialog appears to grow vertically into place.
		startRect.bottom = 0;
		startRect.left = targetRect.left;
		startRect.right = targetRect.right;
		this.animStep = 0;
		this.active = true;
		this.animating = true;
		this.titleLabel.invalidate();
	}

	private void resetButtons()
	{
		leftButton.advanceAnimation();
		rightButton.advanceAnimation();
	}

	@Override
	public void update()
	{
		resetButtons();
		synchronized (LOCK) {
			if (animating) {
				// Steps 0 to 10 feed 0.0 to 1.0 into the easing, for example step 5 eases 0.5. At
				// step 11 the flag clears and alpha is forced to 1, so the bounds land exactly on
				// targetRect.
				float alpha = Easing.IN_QUAD.ease(this.animStep/10f);
				if (this.animStep > 10) {
					animating = false;
					alpha = 1f;
				}
				this.left = this.startRect.left + 
						(targetRect.left - this.startRect.left) * alpha;
				this.top = this.startRect.top + 
						(targetRect.top - this.startRect.top) * alpha;
				this.right = this.startRect.right + 
						(targetRect.right - this.startRect.right) * alpha;
				this.bottom = this.startRect.bottom + 
						(targetRect.bottom - this.startRect.bottom) * alpha;

				this.animStep++;
			}
		}
	}

	public void setMode(GameConstants.MarkerLevel mode)
	{
		this.grid.setMarker(mode);
	}

	/**
	 * Each call removes one resolved cell, and the dialog hides and all sets clear only when the
	 * last pending cell goes.
	 */
	void onCellResolved(int index)
	{
		pendingCells.remove(index);
		if (this.pendingCells.size() == 0) {
			setVisible(false);
			clearSets();
		}
	}

	void restoreState()
	{
		// Restores the marker captured by the latest solveStep or trySolveStep; before any solve
		// savedState is still null.
		grid.setMarker(savedState);
		this.active = false;
		this.highlightedCells.clear();
	}

	boolean isActive() 
	{
		return this.active;
	}

	void clearSets()
	{
		this.highlightedCells.clear();
		this.pendingCells.clear();
		this.markedCells.clear();
		this.lockedCells.clear();
	}

	void deactivate()
	{
		this.active = false;
	}

	public void setTitle(String title)
	{
		synchronized (LOCK) {
			this.titleLabel.text = title;
			this.titleLabel.invalidate();
		}
	}

	public void setButtonListener(TouchListener listener)
	{
		leftButton.setListener(listener);
		rightButton.setListener(listener);
	}

	public void setListener(LayoutDirection.Callback listener)
	{
		this.listener = listener;
	}

	/**
	 * Holding LOCK for the whole search keeps draw from reading the sets, title or bounds while
	 * the finder rewrites them. The finder is created once and reused, with this view passed in so
	 * it can fill the sets and title.
	 */
	HintFinder.Technique solveStep(SudokuGrid grid)
	{
		HintFinder.Technique technique = null;
		synchronized (LOCK) {
			this.savedState = this.grid.getMarker();
			clearSets();
			if (solver == null)
				solver = new HintFinder(this);
			technique = solver.nextHint(getContext(), grid);
			leftButton.reset();
			rightButton.reset();
			applyHintState(technique);
			startAnimation();
		}
		return technique;
	}

	/**
	 * looks for a basic hint and shows it if one is found
	 * @return the technique found, or null if none
	 */
	HintFinder.Technique trySolveStep(SudokuGrid grid)
	{
		HintFinder.Technique technique = null;
		synchronized (LOCK) {
			this.savedState = this.grid.getMarker();
			clearSets();
			if (solver == null)
				solver = new HintFinder(this);
			technique = solver.nextBasicHint(getContext(), grid);
			// When no basic hint exists, the sets stay cleared (the finder fills them as it looks)
			// but the buttons and the dialog are left as they are; the caller goes on to solveStep.
			if (technique != null) {
				leftButton.reset();
				rightButton.reset();
				applyHintState(technique);
				startAnimation();
			}
		}
		return technique;
	}

	@Override
	public boolean onTouchCancel(float x, float y)
	{
		if (active) {
			if (animating)
				return true;
			// The right button is tried only when the left one did not take the cancel; the same
			// left-first order holds in the press, drag and release handlers.
			if (!leftButton.cancelPress())
				rightButton.cancelPress();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchDown(float x, float y)
	{
		if (active) {
			if (!animating) {
				// Tapping during the dim phase jumps straight to the 15-tick recovery, and button
				// presses are ignored until the fade has ended.
				if (fadeActive && fadeTicks < 285) {
					fadeTicks = 285;
				}
				if (!fadeActive) {
					if (!leftButton.press(x, y))
						rightButton.press(x, y);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchMove(float x, float y)
	{
		if (active) {
			if (!animating) {
				if (!leftButton.dragOut(x, y))
					rightButton.dragOut(x, y);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(float x, float y)
	{
		if (active) {
			if (!animating) {
				// Releasing on the left button starts the fade rather than closing the dialog,
				// while the right button reports change 1 to the listener.
				if (leftButton.release(x, y)) {
					fadeTicks = 0;
					fadeActive = true;
				}
				else if (rightButton.release(x, y))
					listener.onChange(this, 1);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void draw(GL10 gl)
	{
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Cells are tested against all four sets in one pass, with the pending or locked test
		// before marked so a cell in both gets only the first tint.
		for (int i = 0; i < grid.cellCount; i++)
		{
			int row = i / grid.blockSize;
			int col = i % grid.blockSize;
			if (highlightedCells.contains(i)) {
				float cellLeft = originX + col * cellWidth;
				float cellTop = originY - row * cellHeight;
				float cellRight = originX + (col + 1) * cellWidth;
				float cellBottom = originY - (row + 1) * cellHeight;
				GlRenderHelper.fillRect(gl, cellLeft, cellTop, cellRight, cellBottom, 0, 0, 0, .7f * alpha * 1);
			}
			if (pendingCells.contains(i) || lockedCells.contains(i)) {			
				float cellLeft = originX + col * cellWidth;
				float cellTop = originY - row * cellHeight;
				float cellRight = originX + (col + 1) * cellWidth;
				float cellBottom = originY - (row + 1) * cellHeight;
				GlRenderHelper.drawTextureBounds(gl, cellLeft, cellTop, cellRight, cellBottom, 
						GameImages.gameImage.getTextureId(), 
						GameImages.gameImage.sprite439x733w144, 1, 0, 0, alpha * 1);
			}
			else if (markedCells.contains(i)) {			
				float cellLeft = originX + col * cellWidth;
				float cellTop = originY - row * cellHeight;
				float cellRight = originX + (col + 1) * cellWidth;
				float cellBottom = originY - (row + 1) * cellHeight;
				GlRenderHelper.drawTextureBounds(gl, cellLeft, cellTop, cellRight, cellBottom, 
						GameImages.gameImage.getTextureId(), 
						GameImages.gameImage.sprite439x733w144, 0, 0, 1, alpha * 1);
			}
		}
		if (active) {
			float dialogAlpha = alpha;
			if (fadeActive) {
				float dim;
				if (fadeTicks <= 15)
					dim = fadeTicks / 15f;
				else if (fadeTicks >= 300) {
					fadeActive = false;
					dim = 0;
				}
				else if (fadeTicks >= 285)
					dim = 1 - ((float) (fadeTicks - 285))/15f;
				else 
					dim = 1;
				// At full dim the dialog keeps 12.5% of its alpha, for example 1.0 - 1 * 0.875 *
				// 1.0 = 0.125.
				dialogAlpha -= dim * 0.875f * dialogAlpha;
				this.fadeTicks++;
			}
			SpriteSheet spriteSheet = GameImages.gameImage;
			// draw the dialog background
			float cornerWidth = .2f * rightButton.width;
			TextureRegion texture;

			float left = this.left;
			float right = this.right;
			float top = this.top;
			float bottom = this.bottom;

			// top left corner
			texture = spriteSheet.sprite1428x0w60;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					left + cornerWidth * 2, top - cornerWidth * 2, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// top center
			texture = spriteSheet.sprite1488x0w20;
			// The top row is drawn left to right by moving left and right in place, and the final
			// piece takes whatever width the two corners leave.
			left += cornerWidth * 2;
			right -= cornerWidth * 2;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, top - cornerWidth * 2, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// top right
			texture = spriteSheet.sprite1508x0w60;
			left = right;
			right = this.right;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, top - cornerWidth * 2, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// middle left
			texture = spriteSheet.sprite1428x60w60;
			top -= cornerWidth * 2;
			left = this.left;
			bottom = this.bottom + cornerWidth * 2;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					left + cornerWidth * 2, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// middle center
			texture = spriteSheet.sprite1488x60w20;
			left += cornerWidth * 2;
			right -= cornerWidth * 2;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// middle right
			texture = spriteSheet.sprite1508x60w60;
			left = right;
			right = this.right;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// bottom left
			texture = spriteSheet.sprite1428x80w60;
			// The bottom row starts where the middle row ended, at this.bottom + 2 * cornerWidth,
			// and reaches down to this.bottom.
			top = bottom;
			bottom = this.bottom;
			left = this.left;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					left + cornerWidth * 2, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// bottom center
			texture = spriteSheet.sprite1488x80w20;
			left = this.left + cornerWidth * 2;
			right = this.right - cornerWidth * 2;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// bottom right
			texture = spriteSheet.sprite1508x80w60;
			left = right;
			right = this.right;
			GlRenderHelper.drawTextureBounds(gl, left, top, 
					right, bottom, 
					spriteSheet.getTextureId(), 
					texture, 1, 1, 1, dialogAlpha);
			// draw the text
			synchronized (LOCK) {
				// Text is drawn only once the dialog has reached its final bounds, so wrapping is
				// never computed for an intermediate width.
				if (!this.animating) {
					float leftMargin = this.left;
					float rightMargin = this.right;
					float topMargin = this.top;
					// The title wraps within the dialog width minus a 1.25 * cornerWidth margin on
					// each side and hangs from that margin below the top.
					float margin = 1.25f * cornerWidth;
					titleLabel.width = rightMargin - leftMargin - 2 * margin;
					this.titleLabel.drawTextWrapped(gl, 
							(leftMargin + rightMargin)/2, topMargin - margin, 0, 
							GlRenderHelper.TextAlign.CENTER, GlRenderHelper.VerticalAlign.TOP,
							.40625f, .359375f, .1992187500f, dialogAlpha);
				}
			}
			// draw the left button
			leftButton.x = this.right - leftButton.width/2;
			leftButton.y = this.top - leftButton.width/2;
			leftButton.draw(gl, 
					GameImages.dialogImage.getTextureId(), 0, 1, 1, 1, dialogAlpha);
			// draw the right button
			if (LayoutDirection.ltrLayout) {
				// The right button sits a cornerWidth inside the bottom-left corner when ltrLayout
				// is set, and inside the bottom-right corner otherwise.
				rightButton.x = this.left + rightButton.width/2 + cornerWidth;
			}
			else {
				rightButton.x = this.right - rightButton.width/2 - cornerWidth;
			}
			rightButton.y = this.bottom + rightButton.height/2 + cornerWidth;
			rightButton.draw(gl, 
					GameImages.gameImage.getTextureId(), 0, 1, 1, 1, dialogAlpha);
			// draw the right button label
			this.buttonLabel.drawButton(gl, rightButton, .03f, GlRenderHelper.TextAlign.CENTER, 1, 1, 1, dialogAlpha);
		}
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void release()
	{
		// Both labels are invalidated so their text is laid out again on the next draw.
		this.buttonLabel.invalidate();
		this.titleLabel.invalidate();
	}
}
