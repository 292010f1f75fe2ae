/*
 * A game-clear dialog showing two counter-rotating squares behind an information image, spark
 * particles, a scrolling title text and a play button. enterScreen sizes the scroll range from the
 * measured title, resets the frame counter, clears the shared particle pool and slides the panel
 * in from the left. Each draw advances frameCount, which drives both the rotation and the spark
 * timing. A tap on play sends 1 to the listener, and exitScreen saves the property data before
 * sliding out to the left.
 */
package app.game.menu;

import android.content.Context;
import android.graphics.Typeface;

import app.images.CardLayout;
import app.images.GameImages;
import app.images.SpriteAtlas;
import app.ui.BorderedFrame;
import app.util.AppUtils;

import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;

import app.effects.Effects;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import app.gltext.AnimatedButton;
import app.gltext.Easing;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.Particle;
import app.gltext.TextCache;

/** ゲームクリア表示パネル **/
class WinScreen extends BorderedFrame{
	
	/**
	 * The title is anchored here, and the scroll band starts here, running down to 1580.
	 */
	private static final float titleY = 740;
	
	/**
	 * Reset to 0 by enterScreen and increased once per draw; it sets the rotation angles and
	 * spawns sparks every 20 frames.
	 */
	private int frameCount; // フレーム数
	
	private final CachedText titleLabel; // タイトル文字
	private final TextCache subtitleLabel; // ボタン文字
	private final AnimatedButton playButton; // ボタン
	
	private LayoutDirection.Callback listener;
	
	/** コンストラクタ **/
	WinScreen(Context contxt, Typeface typeface, int viewWidth, int viewHeight){
		super(contxt, viewWidth, viewHeight, 1280f, 1920f, 0.93f,
				GameImages.dialogImage,
				GameImages.informationImage,
				GameImages.particlesImage);
		final float fontSize = GlRenderHelper.fitTextSizeByHeight(typeface, 140);
		final Language lang = Language.fromCode(getString(R.string.language));
		// The title is built at 0.8 of the font size used for the play button's label, with left
		// line alignment.
		titleLabel = createAlignedLabel(getString(R.string.clear_title), fontSize * 0.8f,
				typeface, lang, GlRenderHelper.LineAlign.LEFT, 1000f, 1);
		subtitleLabel = createTextSprite(getString(R.string.button_play), fontSize, typeface);
		// Play button centred horizontally at (640, 1700), below the scroll band, which ends at
		// 1580.
		playButton = new AnimatedButton(640, 1700, AnimatedButton.ScaleBy.HEIGHT, 200, GameImages.dialogImage.midPanel4);
		setOrientation(GlSlidePanel.Orientation.VIRTICAL);
		setContentScale(0.5f);
		setDoubled(true);
		setColor(FrameColor.BEIGE);
	}
	
	/** 画面を閉じる **/
	void exitScreen(){
		// Property data is saved before the slide-out starts.
		App.getInstanceOrThrow().getPropertyData().save(getContext());
		super.startFrameOut(GlSlidePanel.Side.LEFT);
	}
	
	/** 遷移Listener **/
	public void setListener(LayoutDirection.Callback listener){
		this.listener = listener;
	}
	
	/** クリア画面へ遷移 **/
	public void enterScreen(){
		float labelWidth = measureText(titleLabel);
		setVerticalStart(titleY);
		setVerticalEnd(1580);
		// The maximum scroll is the measured title minus the 840-high band; a measure of 1000
		// gives 160, and a measure under 840 gives a negative value.
		setMaxScroll(labelWidth - (1580 - titleY));
		
		// ボタン
		playButton.reset();
		
		// Starting from 0 restarts the rotation and makes the first draw spawn sparks, since 0 %
		// 20 is 0.
		frameCount = 0;
		
		// Effects.pool is shared and static; clearing it drops particles left from earlier use.
		Effects.pool.clear();
		
		super.startFrameIn(GlSlidePanel.Side.LEFT);
	}
	
	/**********************/
	/** Overridden methods */
	/**********************/
	
	@Override
	protected void draw(GL10 gl){
		super.draw(gl);
		
		// 画像の読み込み
		final SpriteAtlas dialogImage = GameImages.dialogImage;
		final CardLayout informationImage = GameImages.informationImage;
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// 回転する画像
		drawTexture(gl, 640, 420, 800, 800, frameCount/2f, dialogImage.getTextureId(), dialogImage.square4,
				1, 1, 1, 0.5f);
		// The angles frameCount/2 and -frameCount/3 have opposite signs, so the two translucent
		// squares turn in opposite directions at different speeds.
		drawTexture(gl, 640, 420, 800, 800, frameCount*-1/3f, dialogImage.getTextureId(), dialogImage.square4,
				1, 1, 1, 0.5f);
		drawTileRect(gl, 640, 420, 700, 700, informationImage.getTextureId(), informationImage.leftPanel.region,
				1, 1, 1, 1);
		
		// 定期的にパーティクルを出す
		if(frameCount % 20 == 0){
			// Runs on frames 0, 20, 40 and so on, adding five sparks each time.
			spawnSparks(640, 420);
		}
		// The counter is increased after the check, so the frame-0 burst happens on the first
		// draw.
		frameCount++;
		
		// パーティクル
		drawParticles(gl, Effects.pool.getParticles(), GameImages.particlesImage.getTextureId(), 1);
		
		// タイトル
		drawLabelCentered(gl, titleLabel, 640, titleY, GlRenderHelper.TextAlign.CENTER,
				GlRenderHelper.VerticalAlign.TOP, 0, 0.40625f, 0.359375f, 0.19921875f, 1);
		
		// スクロールバー
		drawScrollBarMirrored(gl, 1160, 10, 0.8f, 0, 0.8f, 0.5f);
		
		// ボタン
		drawItem(gl, playButton, dialogImage.getTextureId(), 0, 1, 1, 1, 1);
		// Draws the label text centred on the play button, which is drawn just above.
		drawItemCenterText(gl, subtitleLabel, playButton, GlRenderHelper.TextAlign.CENTER, 0.03f, 1, 1, 1, 1);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	protected void onPreUpdate(){
		playButton.advanceAnimation();
	}

	@Override
	protected void release(){
		titleLabel.invalidate();
		subtitleLabel.invalidate();
	}
	
	/***************************/
	/** OnTouch event listener */
	/***************************/
	
	@Override
	public boolean onTouchCancel(float pivotX, float pivotY){
		if(isAnimating()){
			return true;
		}
		
		// Stops any drag in progress, then releases a pressed play button.
		stopDrag();
		
		releaseItem(playButton);
		
		return true;
	}
	
	@Override
	public boolean onTouchDown(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Records the touch origin that onDrag and releaseFling use for scrolling the title.
		setTouchStart(posX, posY);
		
		pressItem(playButton, posX, posY);
		
		return true;
	}
	
	@Override
	public boolean onTouchMove(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		if(onDrag(posX, posY)){
			// A drag that has turned into a scroll releases the play button, so it cannot fire on
			// touch up.
			releaseItem(playButton);
		}
		
		dragItemOut(playButton, posX, posY);
		
		return true;
	}
	
	@Override
	public boolean onTouchUp(float posX, float posY){
		if(isAnimating()){
			return true;
		}
		
		// Ends the drag, which may start a fling, before the tap test.
		releaseFling(posX, posY);
		
		if(clickItem(playButton, posX, posY)){
			// 1 is the only action this screen sends.
			listener.onChange(this, 1);
		}
		
		return true;
	}
	
	/*********/
	/** Util */
	/*********/
	
	/** 花火のように飛ぶ **/
	private void spawnSparks(float posX, float posY){
		// Five sparks per call: positions within -250 to 249 of the centre on each axis, size 30
		// to 109, and a first float in [1, 1.01).
		Random random = AppUtils.random;
		for(int i = 0; i < 5; ++i){
			float x = posX + random.nextInt(500) - 250;
			float y = posY + random.nextInt(500) - 250;
			
			float size = 30 + random.nextInt(80);
			
			float vx = random.nextFloat() / 100f + 1f;
			int vy = 10;
			
			// angle
			float vax = random.nextInt(12) - 6f;
			
			// color
			float vca = 0.3f + random.nextInt(6) / 10f;
			
			// duration
			int f = 40 + random.nextInt(20);
			
			// Each spark uses a random region from the sparks set and is added to the shared pool
			// that draw renders.
			Particle.spawnInRect(Effects.pool.getParticles(), GameImages.particlesImage.sparks.pickRandom(),
					x, y, size, Easing.ZERO, Easing.ZERO, 0, 0, vx, vy, 0, vax, Easing.OUT_CUBIC, Easing.OUT_CUBIC,
					1, 1, 1, vca, 0, f);
		}
	}
}
