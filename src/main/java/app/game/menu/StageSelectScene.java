/*
 * Lists the tutorial stages as scrollable rows under a title, with a main button, a side button
 * and one button per stage, inside a bordered frame drawn with OpenGL. The constructor builds a
 * row for each qualifying stage from the app's map data. layoutItems then locks rows, assigns row
 * indices and positions, sets the scroll range and starts the frame-in. A tap reports a code to
 * the listener: -1 for the main button, 4 for the side button, or a row index from 100 upward.
 * selectStage or showTop starts the frame-out, and onFrameOutEnd then hands the outcome to the
 * draw callback.
 */
package app.game.menu;

import static app.gltext.LayoutDirection.ltrLayout;
import static app.gltext.GlRenderHelper.fitTextSizeByHeight;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.settings.DebugSettings;
import app.game.GameConstants.Technique;
import app.gltext.AnimatedButton;
import app.gltext.LayoutDirection.Callback;
import app.gltext.GlSlidePanel.CachedText;
import app.gltext.GlSlidePanel.DrawCallback;
import app.gltext.GlSlidePanel.Orientation;
import app.gltext.GlSlidePanel.Side;
import app.gltext.Language;
import app.gltext.TextCache;
import app.gltext.GlRenderHelper.LineAlign;
import app.gltext.GlRenderHelper.TextAlign;
import app.gltext.GlRenderHelper.VerticalAlign;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;

public class StageSelectScene extends BorderedFrame {
	private final AnimatedButton mainButton;
	private final AnimatedButton sideButton;
	private final TextCache titleText;
	/**
	 * Rows are kept in stage-list order. A row's index is assigned only in layoutItems.
	 */
	private final List<StageItem> items = new ArrayList<>();
	
	// interaction state
	private Callback listener;
	private DrawCallback callback;
	/**
	 * True only after selectStage. showTop clears it, while selectedStage keeps its last value
	 * either way.
	 */
	private boolean hasSelection;
	private MapStage selectedStage;
	
	StageSelectScene(Context context, Typeface typeface, int screenWidth, int screenHeight) {
		super(context, screenWidth, screenHeight, 1280, 1920, 0.93f, GameImages.dialogImage);
		
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		
		final float fontSize = fitTextSizeByHeight(typeface, 140);
		Language lang = Language.fromCode(getString(R.string.language));
		titleText = createTextSprite(getString(R.string.tutorial_list_title), fontSize, typeface);
		
		mainButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT, 200,
				dialogImage.tile3,
				dialogImage.tile7);
		mainButton.dirty = ltrLayout;
		
		sideButton = new AnimatedButton(220, 260, AnimatedButton.ScaleBy.HEIGHT, 160,
				dialogImage.tile5,
				dialogImage.tile30);
		sideButton.dirty = ltrLayout;
		
		App app = App.getInstanceOrThrow();
		List<MapStage> stages = app.getMapData().tutorialStageList;
		for (MapStage stage : stages) {
			// Only stages whose theme comes before Technique.Z (the catch-all after the real
			// techniques) get a row; Z stages are skipped.
			if (stage.theme.ordinal() < Technique.Z.ordinal()) {
				final StageItem item = new StageItem(getContext(), stage, ltrLayout);
				// Each row label is the stage name looked up by its resource id, set at 0.8 of the
				// title font size.
				StageItem.setState(item, createAlignedLabel(getString(StageItem.getResId(item)),
						fontSize * 0.8f, 
						typeface, 
						lang, 
						LineAlign.LEFT, 
						800, 0.65f));
				items.add(item);
			}
		}
		
		setOrientation(Orientation.VIRTICAL);
		setHidden(true);
		setColor(FrameColor.BLUE);
	}

	/**
	 * Resolves the string resource named app_stage plus the stage's iconIndex, so iconIndex 3
	 * looks up app_stage3. Resources.getIdentifier returns 0 when no such resource exists.
	 */
	public static int getStageNameId(Context context, MapStage stage) {
		String pkg = Pref.packageName(context);
		return context.getResources().getIdentifier("app_stage" + stage.iconIndex, "string", pkg);
	}
	
	public void showTop() {
		hasSelection = false;
		super.startFrameOut(Side.TOP);
	}
	/**
	 * Finds the row whose assigned index matches. If none matches, selectedStage stays as it was,
	 * yet hasSelection still becomes true. Indices are set only by layoutItems.
	 */
	void selectStage(int index) {
		for (StageItem item : items) {
			if (index == StageItem.getIndex(item)) {
				selectedStage = StageItem.getStage(item);
				break;
			}
		}
		hasSelection = true;
		super.startFrameOut(Side.TOP);
	}
	
	/**
	 * One row per stage: its stage, button, name resource id and cached label. Access goes through
	 * static accessors that take the item.
	 */
	private static class StageItem {
		private final MapStage stage;
		private int index;
		private final AnimatedButton button;
		private final int resId;
		private CachedText state;
		
		static int getIndex(StageItem item) {
			return item.index;
		}
		static AnimatedButton getButton(StageItem item) {
			return item.button;
		}
		static CachedText getState(StageItem item) {
			return item.state;
		}
		static MapStage getStage(StageItem item) {
			return item.stage;
		}
		static int getResId(StageItem item) {
			return item.resId;
		}
		static void setIndex(StageItem item, int index) {
			item.index = index;
		}
		static void setState(StageItem item, CachedText state) {
			item.state = state;
		}
		private StageItem(Context context, MapStage stage, boolean ltrLayout) {
			final SpriteAtlas dialogImage = GameImages.dialogImage;
			
			// The arrow tile depends on layout direction: tile24 for left-to-right, tile22
			// otherwise.
			final TextureRegion tileArrow = ltrLayout ? dialogImage.tile24 : dialogImage.tile22;
			
			this.stage = stage;
			this.resId = getStageNameId(context, stage);
			
			this.button = new AnimatedButton(0, 0, 190, 190,
					GameImages.dialogImage.tile5,
					tileArrow);
			this.button.dirty = ltrLayout;
		}
	}
	
	public void setListener(Callback listener) {
		this.listener = listener;
	}
	
	public void setCallback(DrawCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Run this before the list is shown. It refreshes lock state from the current stage, assigns
	 * indices and positions, and sets the scroll range.
	 */
	public void layoutItems() {
		for (StageItem item : items) {
			final App app = App.getInstanceOrThrow();
			
			// A row is unlocked when its stage comes before the app's current stage, or whenever
			// debug settings are enabled.
			final boolean unlock = StageItem.getStage(item).isBefore(app.getMapData().currentStage) ||
					DebugSettings.getInstance().isEnabled();
			StageItem.getButton(item).setLocked(!unlock);
		}
		mainButton.reset();
		sideButton.reset();
		
		// y grows by 230 before each row, so the first row sits at 475, the second at 705, and n
		// rows end at 245 + 230n.
		float y = 245;
		// stage item indices start at 100
		int index = 100;
		for (StageItem item : items) {
			StageItem.setIndex(item, index++);
			y += 230;
			StageItem.getButton(item).x = 1100 - StageItem.getButton(item).width / 3;
			StageItem.getButton(item).y = y;
			StageItem.getButton(item).reset();
		}
		setVerticalStart(360);
		setVerticalEnd(1760);
		// The range runs to the last row's centre plus 115, half the 230 spacing, past the window
		// end at 1760. With 8 rows that is 245 + 1840 + 115 - 1760 = 440.
		setMaxScroll(y + 115 - 1760);
		
		super.startFrameIn(Side.TOP);
	}

	@Override
	public void onFrameOutEnd() {
		// Passes whether a stage was chosen and which one, so the callback must be set before any
		// frame-out ends.
		callback.onEnd(this, hasSelection, selectedStage);
	}

	/**
	 * Like every touch handler here, this returns true on all paths, consuming the event even
	 * while the frame animates.
	 */
	@Override
	public boolean onTouchCancel(float x, float y) {
		if (!isAnimating()) {
			stopDrag();
			// Buttons are tried in the order main, side, then rows, and the first one that reports
			// a release ends the search.
			if (releaseItem(mainButton) || releaseItem(sideButton)) {
				return true;
			}
			for (StageItem item : items) {
				if (releaseItem(StageItem.getButton(item))) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		if (!isAnimating()) {
			setTouchStart(x, y);
			if (pressItem(mainButton, x, y) || pressItem(sideButton, x, y)) {
				return true;
			}
			for (StageItem item : items) {
				// Row buttons go through the in-scroll variants of the press, drag and click
				// checks. The main and side buttons use the plain ones.
				if (pressItemInScroll(StageItem.getButton(item), x, y)) {
					return true;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		if (!isAnimating()) {
			// When onDrag reports true, at most one held button is released: main, then side, then
			// the first row that reports a release.
			if (onDrag(x, y)) {
				if (!releaseItem(mainButton) && !releaseItem(sideButton)) {
					for (StageItem item : items) {
						if (releaseItem(StageItem.getButton(item))) {
							break;
						}
					}
				}
			}
			if (dragItemOut(mainButton, x, y) || dragItemOut(sideButton, x, y)) {
				return true;
			}
			for (StageItem item : items) {
				if (dragItemOutOfScroll(StageItem.getButton(item), x, y)) {
					return true;
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onTouchUp(float x, float y) {
		if (!isAnimating()) {
			releaseFling(x, y);
			if (clickItem(mainButton, x, y)) {
				listener.onChange(this, -1);
				return true;
			}
			if (clickItem(sideButton, x, y)) {
				// The side button sends the fixed code 4, distinct from -1 and from row indices,
				// which start at 100.
				listener.onChange(this, 4);
				return true;
			}
			
			for (StageItem item : items) {
				if (clickItemInScroll(StageItem.getButton(item), x, y)) {
					// Sends the index given to this row in layoutItems, which is 100 for the first
					// row.
					listener.onChange(this, StageItem.getIndex(item));
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void draw(GL10 gl) {
		super.draw(gl);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		drawItem(gl, mainButton, dialogImage.getTextureId(),
				0,
				1, 1, 1, 1);

		drawTextCentered(gl, titleText, 640, 260, TextAlign.CENTER,
				0,
				0.40625f, 0.359375f, 0.19921875f, 1);
		
		drawItem(gl, sideButton, dialogImage.getTextureId(), 
				0, 
				1, 1, 1, 1);
		
		for (StageItem item : items) {
			final boolean locked = StageItem.getButton(item).isLocked();

			// Locked rows draw their bar at a 0.4 tint and get an extra icon5 tile at x 530.
			final float t = locked ? 0.4f : 1;
			final float y = StageItem.getButton(item).y;
			drawHorizontalBar(gl, 640, y, 
					1040, 220,
					dialogImage.getTextureId(), t, t, t, 1);
			// The label and the button share the row's y set in layoutItems.
			drawLabelMirrored(gl, StageItem.getState(item), 180, StageItem.getButton(item).y,
					TextAlign.LEFT, VerticalAlign.CENTER,
					0,
					0.40625f, 0.359375f, 0.19921875f, 1);
			drawItemTilesAt(gl, StageItem.getButton(item), dialogImage.getTextureId(), 
					0, 
					1, 1, 1, 1);
			if (locked) {
				drawTileMirrored(gl, 530, StageItem.getButton(item).y, 
						180, 180, 
						dialogImage.getTextureId(), dialogImage.icon5,
						1, 1, 1, 1);
			}
		}
		
		drawScrollBarMirrored(gl, 1160, 10, 
				0.8f, 
				0, 0.8f, 0.5f);

		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	protected void onPreUpdate() {
		mainButton.advanceAnimation();
		
		sideButton.advanceAnimation();
		
		// Every row button advances each frame, locked or not.
		for (StageItem item : items) {
			StageItem.getButton(item).advanceAnimation();
		}
	}

	@Override
	public void onBackPressed() {
		if (!isAnimating()) {
			listener.onChange(this, -1);
		}
	}

	@Override
	protected void release() {
		titleText.invalidate();
		for (StageItem item : items) {
			// The constructor sets a label for each row before adding it, so every state here is
			// non-null.
			StageItem.getState(item).invalidate();
		}
	}
}
