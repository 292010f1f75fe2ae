/*
 * Shows a dialog frame with a header, one wide button and, in a second row, two narrow buttons.
 * Touches go through the inherited pressItem, dragItemOut, releaseItem and clickItem helpers, and
 * a completed tap reports 2, 3 or 4 to the callback given to setListener. hideOptions resets the
 * buttons and starts the frame sliding in from the bottom, and slideOutBottom starts it sliding
 * out. Every touch handler does nothing while the frame reports isAnimating, and each draw call
 * also steps a pulse on the wide button's alpha.
 */
package app.screens;

import android.content.Context;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

import com.talderix.nyanberplace.R;

import app.gltext.AnimatedButton;
import app.gltext.GlRenderHelper;
import app.gltext.GlSlidePanel;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.TextCache;
import app.gltext.TextureRegion;
import app.images.GameImages;
import app.ui.BorderedFrame;

/** A three way choice like Yes / Maybe / No*/
@SuppressWarnings("SameParameterValue")
public class ChoiceScreen extends BorderedFrame {
	private final TextCache headerText;
	private final TextCache labelA;
	private final TextCache labelB;
	private final TextCache labelC;
	private final AnimatedButton option1;
	private final AnimatedButton option2;
	private final AnimatedButton option3;
	/**
	 * Pulse counter that draw reads and then advances by one step per call; it runs 0 through 65
	 * and then wraps to 0.
	 */
	private int animationFrame;
	/**
	 * Receives the tap codes from onTouchUp without a null check, so setListener must run before a
	 * tap can reach a button.
	 */
	private LayoutDirection.Callback listener;

	public ChoiceScreen( Context context, Typeface appFont, int screenWidth, int screenHeight){
		super(context, screenWidth, screenHeight, 1280, 1600, 0.93f, GameImages.dialogImage);

		final float normTextSize = GlRenderHelper.fitTextSizeByHeight( appFont,133 );
		float radioTextSize;
		Language curLanguage = Language.fromCode( getString(R.string.language) );

		headerText = createAlignedTextSprite(getString(R.string.choice_header), normTextSize, appFont,
											 curLanguage,GlRenderHelper.LineAlign.CENTER, 960,
											 1.1f );

		// Listed languages get 65% of the fitted size for the two narrow labels and all others get
		// 80%, so a fitted size of 40 gives 26 or 32; the wide button's label keeps the full size.
		switch( curLanguage  ){
			case zh_CN:         // fall through
			case zh_TW:
			case ko:
			case hi:
			case hu:
			case in:
			case pt:
			case ru:
				radioTextSize = normTextSize * .65f;
				break;
			default:
				radioTextSize = normTextSize * .8f;
		}

		labelA = createTextSprite( getString( R.string.btn_replay ), normTextSize, appFont );
		labelB = createTextSprite( getString( R.string.opt_radio_txt ), radioTextSize, appFont );
		labelC = createTextSprite( getString( R.string.btn_exit ), radioTextSize, appFont );
		super.setOffsetY(  110 );
		super.setOffsetX( 40 );

		// Left edge of the centred wide button plus half a narrow button's width, with all three
		// 190 high and x taken as the centre, as the wide button's 640 shows. With width-to-height
		// ratios of 4 and 2 this is (1280 - 760) / 2 + 380 / 2 = 450, so option3 sits at 450 and
		// option2 at its mirror 830, and each narrow button's outer edge lines up with the wide
		// one's.
		float rightX = ( 1280 - GameImages.dialogImage.wideBanner4.getWidthOverHeight() *
																   190) / 2 +
							   GameImages.dialogImage.narrowStrip2.getWidthOverHeight() * 190 / 2;
		// Rows sit at y 775 + 225 = 1000 for the wide button and 1035 + 225 = 1260 for the narrow
		// pair.
		option1 = new AnimatedButton( 640, 775 + 5*45,
									  AnimatedButton.ScaleBy.HEIGHT, 190,
					new TextureRegion[]{ GameImages.dialogImage.wideBanner4 } );
		option2 = new AnimatedButton(  1280 - rightX, 1035 + 5*45, AnimatedButton.ScaleBy.HEIGHT, 190,
					new TextureRegion[]{ GameImages.dialogImage.narrowStrip2 } );
		option3 = new AnimatedButton( rightX, 1035 + 5*45,
									  AnimatedButton.ScaleBy.HEIGHT, 190,
					new TextureRegion[]{ GameImages.dialogImage.narrowStrip3 } );
		super.setColor( FrameColor.BEIGE );
		super.setEmblemSize( 0.7f );
		super.setContentScale( 0.5f );
	}

	// ================================> EXTERNAL ACCESSORS <=====================================

	public void slideOutBottom(){
		super.startFrameOut( GlSlidePanel.Side.BOTTOM );
	}

	public void setListener( LayoutDirection.Callback listener ){
		this.listener = listener;
	}

	public void hideOptions(){
		option1.reset();
		option2.reset();
		option3.reset();
		super.startFrameIn( GlSlidePanel.Side.BOTTOM );
	}

	// =======================================> EVENT HANDLER <============================================

	@Override
	public boolean onTouchCancel( float x, float y ){
		// While the frame reports isAnimating, touches are swallowed so that no button reacts
		// mid-slide; every path returns true, consuming the event.
		if( super.isAnimating() ){
			return true;
		}
		// The || chain stops at the first helper that returns true, so one gesture affects at most
		// one button; only the calls' side effects matter, hence the empty body.
		if(      releaseItem( option1 )
					 || releaseItem( option2 )
					 || releaseItem( option3 ) ){
			// no-op - early exit
		}
		return true;
	}

	@Override
	public boolean onTouchDown( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}
		if(      pressItem( option1, stageX, stageY )
					 || pressItem( option2, stageX, stageY )
					 || pressItem( option3, stageX, stageY ) ){
			// no-op - early exit
		}
		return true;
	}

	@Override
	public boolean onTouchMove( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}
		if(      dragItemOut( option1, stageX, stageY )
					 || dragItemOut( option2, stageX, stageY )
					 || dragItemOut( option3, stageX, stageY ) ){
			// no-op - early exit
		}
		return true;
	}

	/**
	 * Tap has happened, notify the listener if a button was hit
	 */
	@Override
	public boolean onTouchUp( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}
		// Each button has a fixed code: 2 for the wide button, 3 for option2 and 4 for option3. A
		// release over no button sends nothing.
		if(      clickItem( option1, stageX, stageY ) ){
			listener.onChange( this, 2 );
		}else if(      clickItem( option2, stageX, stageY ) ){
			listener.onChange( this, 3 );
		}else if(      clickItem( option3, stageX, stageY ) ){
			listener.onChange( this, 4 );
		}
		return true;
	}

	/**
	 * @param gl GL10 instance
	 */
	@Override
	protected void draw( GL10 gl ){
		// The frame is drawn first so that everything after it lands on top; GL_ONE with
		// GL_ONE_MINUS_SRC_ALPHA is the blend for premultiplied-alpha textures.
		super.draw( gl );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );

		drawTextAligned( gl, headerText, 640, 600, GlRenderHelper.TextAlign.CENTER,
					GlRenderHelper.VerticalAlign.CENTER, 0,  0.40625f,  0.359375f, 0.19921875f, 1f );

		// pulse the first button's alpha over a 64 frame cycle
		float trFade;
		// The step is taken before the counter advances, which gives a triangle wave from 0.7 up
		// to 1.7 and back: frame 0 gives 0.7, frame 32 gives 1.7, frame 48 gives 2.7 - 1.5 = 1.2
		// and frame 65 gives about 0.67.
		float animStep = animationFrame * 1.0f/64.0f;
		animationFrame = animationFrame > 64 ? 0 : animationFrame + 1;
		if( animStep <= 0.5f ){
			trFade = 0.7f + ( animStep *2 );
		}else{
			trFade = 1f- (( animStep - .5f) *2 ) + 0.7f;
		}

		drawItem( gl, option1, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, trFade );
		drawItemCenterText( gl, labelA, option1,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1f, 1f, trFade );
		drawItem( gl, option2, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelB, option2,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1f, 1f, 1f );
		drawItem( gl, option3, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelC, option3,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1f, 1f, 1f );

		gl.glDisable( GL10.GL_BLEND );
	}

	/**
	 * Advance animation frames for the buttons.
	 */
	@Override
	protected void onPreUpdate(){
		option1.advanceAnimation();
		option2.advanceAnimation();
		option3.advanceAnimation();
	}

	/**
	 * Invalidates the cached text sprites.
	 */
	@Override
	protected void release(){
		headerText.invalidate();
		labelA.invalidate();
		labelB.invalidate();
		labelC.invalidate();
	}

}
