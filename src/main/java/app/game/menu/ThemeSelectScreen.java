/*
 * A dialog for choosing a MapOptions.Theme and a MapOptions.Stage: a centred row of theme buttons,
 * a five-column grid of stage buttons, a preview of the current pair, a back button and a confirm
 * button. applySelection seeds both choices and slides the panel in from the top; draw reads both
 * fields, so applySelection must come before the first draw. Tapping a theme or stage button only
 * updates the matching field. The back button and the back key send -1 through
 * selectListener.onAction, and the confirm button sends 2; the caller can then read
 * getSelectedTheme and getSelectedStage and close the panel. When the slide-out ends,
 * backListener.onClosed receives false.
 */
package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import app.images.GameImages;
import app.images.MapImage;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;

import com.talderix.nyanberplace.R;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;

/** 地形・条件選択画面 **/
public class ThemeSelectScreen extends BorderedFrame{

	/**
	 * Each size is an atlas region height times 1422.2223/800, about 1.78; for example, a region
	 * 90 high gives 160.
	 */
	private static final float buttonSize;
	private static final float cellSize;
	/**
	 * Scales buttonSize by the marker height over the height of Stage.A's icon, so the marker
	 * keeps its atlas proportion to the stage icons.
	 */
	private static final float markerSize;
	
	static{
		// This static block reads GameImages.mapImage when the class is first initialised, so that
		// atlas must already be loaded by then.
		MapImage mapImage = GameImages.mapImage;
		// その地形のイメージ
		cellSize = mapImage.themeButton.h * 1422.2223f / 800f;
		// その条件の名前のイメージ
		buttonSize = mapImage.stageButton.h * 1422.2223f / 800f;
		// フラグ
		markerSize = buttonSize * MapOptions.Theme.BLUE.marker.h/MapOptions.Stage.A.icon.h;
	}
	
	private final TextCache titleLabel; // タイトル文字
	private final TextCache headerLabel; // ボタン文字
	private final AnimatedButton backButton; // ボタン（戻る）
	private final AnimatedButton confirmButton; // ボタン（開始）
	
	private final AnimatedButton[] themeButtons; // ボタン（選択用）
	private final AnimatedButton[] stageButtons; // ボタン（条件用）
	
	private MapOptions.Theme selectedTheme; // 選択した地形
	private MapOptions.Stage selectedStage; // 選択した条件
	
	private LayoutDirection.Callback selectListener; // 選択Listener
	private DrawCallback backListener; // 終了Listener
	
	/** コンストラクタ **/
	ThemeSelectScreen(Context contxt, Typeface typeface, int viewWidth, int viewHeight){
		super(contxt, viewWidth, viewHeight, 1280f, 1600f, 0.95f,
				GameImages.dialogImage,
				GameImages.mapImage);
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		// テキストサイズ
		final float fontSize = GlRenderHelper.fitTextSizeByHeight(typeface, 133);
		
		// 文字
		titleLabel = createTextSprite(getString(R.string.title_nyanpull_place), fontSize, typeface);
		headerLabel = createTextSprite(getString(R.string.button_play), fontSize, typeface);
		// タイトルの文字が長すぎる場合は小さくする
		final float titleWidth = GlRenderHelper.fitTextSizeByWidth(titleLabel.text, typeface, 900);
		// fitTextSizeByWidth returns the size at which the title fits 900 wide; the smaller of
		// that size and fontSize is used, so the title only ever shrinks.
		setTextSize(titleLabel, titleWidth < fontSize ? titleWidth : fontSize);
		
		// タイトル
		setOffsetY(30 * 2);
		
		setOffsetX(20 * 2);
		
		// ====
		// ボタン
		// ====
		backButton = new AnimatedButton(1145, 155, AnimatedButton.SizeMode.HEIGHT, 190, dialogImage.tile3, dialogImage.tile7);
		backButton.dirty = LayoutDirection.ltrLayout;
		// The confirm button sits at (800, 1280), beside the preview drawn around x 360.
		confirmButton = new AnimatedButton(800, 1280, AnimatedButton.SizeMode.HEIGHT, 190, dialogImage.midPanel4);
		confirmButton.dirty = LayoutDirection.ltrLayout;
		
		themeButtons = new AnimatedButton[MapOptions.Theme.values().length];
		// The spacing between themes is 0.77 of cellSize, and tempX is the first position; with
		// four themes and a spacing of 100 it gives 490, 590, 690 and 790, symmetric about 640.
		// Each button is 0.85 of cellSize, wider than the spacing, so neighbours overlap.
		float tempX = (1280 - cellSize * 0.77f * themeButtons.length)/2f + cellSize * 0.77f/2f;
		for(int i = 0, len = themeButtons.length; i < len; ++i){
			// The button at index i stands for Theme.values()[i]; onTouchUp relies on this order.
			themeButtons[i] = new AnimatedButton(tempX + i * cellSize * 0.77f, 450,
					cellSize * 0.85f, cellSize * 0.85f, MapOptions.Theme.values()[i].icon);
			
		}
		
		stageButtons = new AnimatedButton[MapOptions.Stage.values().length];
		// Five columns with gaps of 0.3 button widths span 6.2 buttonSize; with a buttonSize of
		// 150, the first position is 250 and the columns fall at 250, 445, 640, 835 and 1030.
		tempX = (1280 - buttonSize * 5 - buttonSize * 0.3f * 4)/2f + buttonSize/2f;
		for(int i = 0, len = stageButtons.length; i < len; ++i){
			// j is the column and k the row: index 7 lands in column 2 of row 1, at y 680 plus 1.3
			// buttonSize.
			int j = i % 5;
			int k = i / 5;
			stageButtons[i] = new AnimatedButton(tempX + j * (buttonSize + buttonSize * 0.3f), 680 + k * (buttonSize + buttonSize * 0.3f),
					buttonSize, buttonSize, MapOptions.Stage.values()[i].icon);
		}
		
		// Stays hidden until applySelection slides it in.
		setHidden(true);
		setEmblemSize(0.7f);
	}
	
	/** 選択画面を閉じる **/
	public void closePanel(){
		super.startFrameOut(GlSlidePanel.Side.TOP);
	}
	
	/** 選択画面を閉じる **/
	void hideScreen(){
		super.startFrameOut(GlSlidePanel.Side.TOP);
	}
	
	/** 選択した条件情報を取得 **/
	MapOptions.Stage getSelectedStage(){
		return selectedStage;
	}
	
	/** 選択した地形情報を取得 **/
	MapOptions.Theme getSelectedTheme(){
		return selectedTheme;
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
	public void applySelection(MapOptions.Theme theme, MapOptions.Stage stage){
		this.selectedTheme = theme;
		this.selectedStage = stage;
		
		// Only the back and confirm buttons are reset here; the theme and stage buttons keep their
		// animation state.
		confirmButton.reset();
		backButton.reset();
		
		super.startFrameIn(GlSlidePanel.Side.TOP);
	}
	
	/**********************/
	/** Overridden methods */
	/**********************/
	
	@Override
	protected void draw(GL10 gl){
		super.draw(gl);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		final MapImage mapImage = GameImages.mapImage;
		
		// 戻る
		drawItem(gl, backButton, dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		
		// タイトル
		drawSpriteCentered(gl, titleLabel, 640, 260, GlRenderHelper.HorizontalAlign.CENTER
				, 0, 0.40625f, 0.359375f, 0.19921875f, 1);
		
		// 地形の選択
		for(AnimatedButton b: themeButtons){
			drawItem(gl, b, mapImage.getTextureId(), 0, 1, 1, 1, 1);
		}
		
		// 条件選択
		for(AnimatedButton b: stageButtons){
			// Each stage button has a marker behind it, taken from the selected theme, so picking
			// another theme changes every marker at once.
			drawTileRect(gl, b.x, b.y, markerSize, markerSize,
					mapImage.getTextureId(), selectedTheme.marker, 1, 1, 1, 1);
			// Stage icons are drawn after their markers, so they appear on top.
			drawItem(gl, b, mapImage.getTextureId(), 0, 1, 1, 1, 1);
		}
		
		// 選択状態
		// 地形
		drawTextCentered(gl, 360, 1263, cellSize, cellSize, mapImage.getTextureId(),
				selectedTheme.icon, 1, 1, 1, 1);
		// 条件
		drawTextCentered(gl, 360, 1235, buttonSize, buttonSize, mapImage.getTextureId(),
				selectedStage.icon, 1, 1, 1, 1);
				
		// 開始ボタン
		drawItem(gl, confirmButton, dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		// Draws the label text centred on the confirm button, which is drawn just above.
		drawItemTextCentered(gl, headerLabel, confirmButton, GlRenderHelper.HorizontalAlign.CENTER, 0.03f, 1, 1, 1, 1);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	protected void onPreUpdate(){
		backButton.advanceAnimation();
		confirmButton.advanceAnimation();
		
		for(AnimatedButton b: themeButtons){
			b.advanceAnimation();
		}
		for(AnimatedButton b: stageButtons){
			b.advanceAnimation();
		}
	}
	
	@Override
	protected void releaseTexts(){
		titleLabel.invalidate();
		headerLabel.invalidate();
	}
	
	/***************************/
	/** OnTouch event listener */
	/***************************/
	
	@Override
	public boolean onTouchCancel(float pivotX, float pivotY){
		if(isAnimating()){
			return true;
		}
		
		// Back and confirm end the cancel as soon as one of them releases; otherwise at most one
		// theme button and one stage button are released.
		if(releaseItem(backButton)){
			return true;
		}
		if(releaseItem(confirmButton)){
			return true;
		}
		
		for(AnimatedButton b: themeButtons){
			if(releaseItem(b)){
				break;
			}
		}
		
		for(AnimatedButton b: stageButtons){
			if(releaseItem(b)){
				break;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchDown(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// The first button that takes the press ends the search, in the order back, confirm,
		// themes, stages.
		if(pressItem(backButton, posX, posY)){
			return true;
		}
		if(pressItem(confirmButton, posX, posY)){
			return true;
		}
		
		for(AnimatedButton b: themeButtons){
			if(pressItem(b, posX, posY)){
				return true;
			}
		}
		
		for(AnimatedButton b: stageButtons){
			if(pressItem(b, posX, posY)){
				return true;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchMove(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Handled in the same order as presses, so a drag off back or confirm skips the grid
		// buttons.
		if(dragItemOut(backButton, posX, posY)){
			return true;
		}
		if(dragItemOut(confirmButton, posX, posY)){
			return true;
		}
		
		for(AnimatedButton b: themeButtons){
			if(dragItemOut(b, posX, posY)){
				break;
			}
		}
		
		for(AnimatedButton b: stageButtons){
			if(dragItemOut(b, posX, posY)){
				break;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchUp(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Back sends -1 and confirm sends 2; only when neither was tapped can a theme or stage tap
		// change the current choice.
		if(clickItem(backButton, posX, posY)){
			selectListener.onAction(this, -1);
		}else if(clickItem(confirmButton, posX, posY)){
			selectListener.onAction(this, 2);
		}else{
			for(int i = 0; i < themeButtons.length; ++i){
				AnimatedButton b = themeButtons[i];
				if(clickItem(b, posX, posY)){
					// The index maps straight to the enum because themeButtons was built in
					// Theme.values() order; stageButtons follows Stage.values() in the same way.
					selectedTheme = MapOptions.Theme.values()[i];
					break;
				}
			}
			
			for(int i = 0; i < stageButtons.length; ++i){
				AnimatedButton b = stageButtons[i];
				if(clickItem(b, posX, posY)){
					selectedStage = MapOptions.Stage.values()[i];
					break;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed(){
		if(isAnimating()){
			return;
		}
		
		// The back key gives the same -1 action as the back button.
		selectListener.onAction(this, -1);
	}
	
	@Override
	public void onFrameOutEnd(){
		// false is reported whether the panel was closed by closePanel or by hideScreen.
		backListener.onClosed(this, false);
	}
	
}
