/*
 * A vertically scrolling dialog that lists every World with a thumbnail, a name label and a select
 * button, plus a fixed back button. The constructor stores each world's label and button on the
 * World constants, so it must run before layoutPanels, draw or any touch handler. layoutPanels
 * places the rows, locks or disables buttons, sets the scroll range and slides the panel in from
 * the top. onTouchUp reports a tap through selectListener: -1 for the back button, or the tapped
 * world's number. Later, selectLevel or closePanel records whether a world was chosen and slides
 * the panel out. When that slide-out ends, backListener receives the result.
 */
package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import app.codes.World;
import app.settings.DebugSettings;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.images.WorldThumbnailImage;
import app.ui.BorderedFrame;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;

/** ワールド選択画面 **/
public class LevelSelectScreen extends BorderedFrame{

	private final TextCache titleLabel; // タイトル文字
	private final AnimatedButton panel; // ボタン（戻る）
	
	/**
	 * Holds the last world that selectLevel matched; if no world matched, it keeps its earlier
	 * value, which is null before the first match.
	 */
	private World selectedLevel; // 選択したワールド
	/**
	 * Set to true by selectLevel and to false by closePanel, then read by onFrameOutEnd once the
	 * slide-out has finished.
	 */
	private boolean hasLevel; // ワールド選択したか否か
	
	/**
	 * Receives -1 from the back button or the back key, or a world number from a row tap; it is
	 * called directly, so it must be set before the first touch up or back press.
	 */
	private LayoutDirection.Callback selectListener; // 選択Listener
	/**
	 * Called from onFrameOutEnd with the outcome of the slide-out.
	 */
	private DrawCallback backListener; // 終了Listener
	
	/** コンストラクタ **/
	LevelSelectScreen(Context contxt, Typeface typeface, int viewWidth, int viewHeight){
		// The positions used in this class, such as the title centred at x 640, fit the 1280 by
		// 1920 size passed here.
		super(contxt, viewWidth, viewHeight, 1280f, 1920f, 0.93f,
				GameImages.dialogImage,
				GameImages.worldThumbnail);
		// テキストサイズ
		final float fontSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140);
		
		// タイトル
		titleLabel = createTextSprite(getString(R.string.title_world), fontSize, typeface);
		// 各ワールド
		for(World level : World.values()){
			// The label is stored on the enum constant itself, so every instance of this screen
			// shares it, and a new construction overwrites it.
			level.state = createLabel(getString(level.titleId), fontSize * 0.65f, typeface);
		}
		
		// 戻るボタン
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		// Back button anchored at (1180, 100), sized by a height of 200.
		AnimatedButton newButton = new AnimatedButton(1180, 100, AnimatedButton.ScaleBy.HEIGHT,
				200, dialogImage.tile3, dialogImage.tile7
				);
		newButton.dirty = LayoutDirection.ltrLayout;
		
		panel = newButton;
		// ボタン設定
		for(World level : World.values()){
			// Created at the origin; layoutPanels sets x and y each time the screen opens.
			newButton = new AnimatedButton(0, 0, 190, 190,
					dialogImage.tile5, LayoutDirection.ltrLayout ? dialogImage.tile24 : dialogImage.tile22
					);
			newButton.dirty = LayoutDirection.ltrLayout;
			level.info = newButton;
		}
	
		setOrientation(GlSlidePanel.Orientation.VIRTICAL);
		setHidden(true);
		setColor(FrameColor.BLUE);
	}
	
	/** 選択画面を閉じる **/
	boolean selectLevel(int number){
		// hasLevel becomes true even when no world has this number; in that case onFrameOutEnd
		// passes the previous selectedLevel.
		hasLevel = true;
		for(World level : World.values()){
			if(level.number == number){
				selectedLevel = level;
			}
		}
		// The result goes to backListener only after this slide-out animation ends.
		super.startFrameOut(GlSlidePanel.Side.TOP);
		return true;
	}
	
	/** 選択画面を閉じる **/
	public void closePanel(){
		// With hasLevel false, onFrameOutEnd reports that no world was picked.
		hasLevel = false;
		super.startFrameOut(GlSlidePanel.Side.TOP);
	}
	
	/** 選択Listener **/
	public void setSelectListener(LayoutDirection.Callback listener){
		this.selectListener = listener;
	}
	
	/** 終了Listener **/
	public void setBackListener(DrawCallback listener){
		this.backListener = listener;
	}
	
	/** 選択画面へ遷移 **/
	public void layoutPanels(){
		panel.reset();
		
		// 各ワールド
		float offsetY = 80;
		// offsetY starts at 80 and grows by 560 before each row, so the rows sit at y 640, 1200,
		// 1760 and so on, in enum order.
		for(World world : World.values()){
			offsetY += 560;
			// 選択ボタン座標
			final AnimatedButton info = world.info;
			// Subtracting half the width puts the button's centre on x 1100.
			info.x = 1100 - info.width/2f;
			info.y = offsetY;
			info.reset();
			
			// A world is locked when debug mode is off and its number is above the world of the
			// current stage; for example, with the current stage in world 2, world 3 and later are
			// locked.
			boolean isLocked = !DebugSettings.getInstance().isEnabled()
					&& world.number > App.getInstanceOrThrow().getMapData().currentStage.world.number;
			world.info.setLocked(isLocked);
			// The button for the world that worldStage points to is disabled, while the other
			// buttons stay enabled.
			world.info.setEnabled(world != App.getInstanceOrThrow().getMapData().worldStage.world);
		}
		
		// The visible scroll band runs from y 360 to 1760, which is 1400 high.
		setVerticalStart(360);
		setVerticalEnd(360 + 1400);
		// The maximum scroll is the last row's y plus 280, minus 1760; with three worlds, offsetY
		// is 1760 and the maximum scroll is 280.
		setMaxScroll(offsetY + 280 - 1400 - 360);
		
		// 選択しているワールドを捜す
		int i = 0;
		for(World world : World.values()){
			if(world == App.getInstanceOrThrow().getMapData().worldStage.world){
				// Scrolls to the row of the current world: index 0 gives -168, and index 2 gives
				// 952.
				setScroll(i * 560 - 168);
				break;
			}
			i++;
		}
		
		super.startFrameIn(GlSlidePanel.Side.TOP);
	}
	
	/**********************/
	/** Overridden methods */
	/**********************/
	
	@Override
	protected void draw(GL10 gl){
		super.draw(gl);
		
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha textures; it is
		// turned off again at the end of draw.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// 画像の読み込み
		final WorldThumbnailImage worldThumbnail = GameImages.worldThumbnail;
		SpriteAtlas dialogImage = GameImages.dialogImage;
		
		// パネル
		drawItem(gl, panel, dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		
		// タイトル
		drawTextCentered(gl, titleLabel, 640, 260, GlRenderHelper.TextAlign.CENTER, 0, 0.40625f, 0.359375f, 0.19921875f, 1);
		
		// Stage
		float alpha;
		boolean isLocked;
		for(World world : World.values()){
			isLocked = world.info.isLocked();
			// Locked worlds have their thumbnail colour scaled to 40 percent, while the frame and
			// lock icon stay at full brightness.
			alpha = isLocked ? 0.4f : 1f;
			
			// マップサムネイル
			// 枠
			drawBorderGrid(gl, 640, world.info.y, 1040, 220, 2.5f, dialogImage.getTextureId(), 1);
			
			// サムネイル
			drawTileMirrored(gl, 530, world.info.y + 60, 700, 350, worldThumbnail.getTextureId(), world.theme
					, alpha, alpha, alpha, 1);
			// The frame is drawn over the thumbnail at the same position and size, so it must come
			// after the thumbnail.
			drawTileMirrored(gl, 530, world.info.y + 60, 700, 350, worldThumbnail.getTextureId(), worldThumbnail.frame
					, 1, 1, 1, 1);
			
			// 施錠
			if(isLocked){
				// The lock icon is drawn last in the row, so it sits on top of the thumbnail and
				// frame.
				drawTileMirrored(gl, 530, world.info.y + 60, 220, 220, dialogImage.getTextureId(), dialogImage.icon5,
						1, 1, 1, 1);
			}
			
			// ワールド名
			drawSimpleLabelMirrored(gl, world.state, 180, world.info.y - 180, GlRenderHelper.TextAlign.LEFT, 0, 0.40625f, 0.359375f, 0.19921875f, 1);
			
			// 選択ボタン
			drawItemTilesAt(gl, world.info, dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		}
		
		// スクロールバー
		drawScrollBarMirrored(gl, 1160, 10, 0.8f, 0, 0.8f, 0.5f);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	protected void onPreUpdate(){
		// 戻るボタン
		panel.advanceAnimation();
		// Stageボタン
		for(World level : World.values()){
			// Advances every world button once per update so that press animations keep playing.
			level.info.advanceAnimation();
		}
	}
	
	@Override
	protected void release(){
		// Invalidates both the title cache and each world's label cache, which the constructor
		// created on the World constants.
		titleLabel.invalidate();
		for(World level : World.values()){
			level.state.invalidate();
		}
	}
	
	/***************************/
	/** OnTouch event listener */
	/***************************/
	
	@Override
	public boolean onTouchCancel(float pivotX, float pivotY){
		// While the panel slides in or out, every touch is swallowed and reported as handled.
		if(isAnimating()){
			return true;
		}
		
		stopDrag();
		// The back button is tried first; if it was not the pressed item, the loop stops at the
		// first world button that releases.
		if(!releaseItem(panel)){
			for(World world : World.values()){
				if(releaseItem(world.info)){
					break;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchDown(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Records the touch origin that onDrag and releaseFling use to drive scrolling.
		setTouchStart(posX, posY);
		
		if(!pressItem(panel, posX, posY)){
			for(World world : World.values()){
				// World buttons use the scroll-aware press test because they move with the scroll,
				// unlike the fixed back button.
				if(pressItemInScroll(world.info, posX, posY)){
					break;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchMove(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Once the gesture counts as a scroll drag, the pressed button is released so the drag
		// cannot end as a tap.
		if(onDrag(posX, posY)){
			if(!releaseItem(panel)){
				for(World world : World.values()){
					if(releaseItem(world.info)){
						break;
					}
				}
			}
		}
		
		// Releases a button whose press has been dragged off it; the back button is tested first.
		if(!dragItemOut(panel, posX, posY)){
			for(World world : World.values()){
				if(dragItemOutOfScroll(world.info, posX, posY)){
					break;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchUp(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Ends the drag, which may start a fling, before the tap test.
		releaseFling(posX, posY);
		
		if(clickItem(panel, posX, posY)){
			// -1 tells the listener that back was chosen rather than a world.
			selectListener.onChange(this, -1);
		}else{
			for(World world : World.values()){
				if(clickItemInScroll(world.info, posX, posY)){
					selectListener.onChange(this, world.number);
					break;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// Ignores the back key while an animation runs, the same as the touch handlers do.
		if(isAnimating()){
			return;
		}
		
		selectListener.onChange(this, -1);
	}
	
	@Override
	public void onFrameOutEnd(){
		// Passes whether a world was picked and which world, as recorded by selectLevel or
		// closePanel.
		backListener.onEnd(this, hasLevel, selectedLevel);
	}
}
