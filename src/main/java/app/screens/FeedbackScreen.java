/*
 * Shows a dialog frame with a header and two narrow buttons side by side, and reports which button
 * a tap completes on. setRating stores a rating, resets both buttons and slides the frame in from
 * the bottom. A tap on option1 sends 2 and a tap on option2 sends 4 to the callback from
 * setListener. sendFeedback passes the stored rating to the separate FeedbackView listener, and
 * touches do nothing while the frame reports isAnimating.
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
import app.inquiry.FeedbackView;
import app.ui.BorderedFrame;

/** A yes/no question type.*/
@SuppressWarnings("SameParameterValue")
public class FeedbackScreen extends BorderedFrame {
	private final TextCache headerText;
	private final TextCache labelA;
	private final TextCache labelB;
	private final AnimatedButton option1;
	private final AnimatedButton option2;
	/**
	 * Set only by setRating and sent by sendFeedback as "R" followed by its value, so 4 becomes
	 * "R4".
	 */
	private int rating;
	private FeedbackView.FeedbackListener feedbackListener;
	private LayoutDirection.Callback listener;

	public FeedbackScreen( Context context, Typeface appFont, int screenWidth, int screenHeight){
		super(context, screenWidth, screenHeight, 1280, 1600, 0.93f, GameImages.dialogImage, GameImages.gameImage);

		final float normTextSize = GlRenderHelper.fitTextSizeByHeight( appFont,133 );
		final float radioTextSize;
		final Language curLanguage = Language.fromCode( getString(R.string.language) );

		// Listed languages get 65% of the fitted size and others get 80%; ko is not listed here,
		// so Korean labels use 80%. Both button labels use this reduced size.
		switch( curLanguage  ){
			case zh_CN:         // fall through
			case zh_TW:
			case hi:
			case in:
			case hu:
			case pt:
			case ru:
				radioTextSize = normTextSize * .65f;
				break;
			default:
				radioTextSize = normTextSize * .8f;
		}
		headerText = createAlignedTextSprite( getString( R.string.feedback_header ), normTextSize, appFont,
											  curLanguage,GlRenderHelper.LineAlign.CENTER, 1000,
											  1f );

		labelA = createTextSprite( getString( R.string.btn_yup ), radioTextSize, appFont );
		labelB = createTextSprite( getString( R.string.btn_exit ), radioTextSize, appFont );
		super.setOffsetY(  200 );
		super.setOffsetX( 40 );

		// Half the width left beside a 190-high wideBanner4, plus half the width of a 190-high
		// narrowStrip2. option2 sits at rightX and option1 at its mirror 1280 - rightX, both 2.5 *
		// 76 = 190 high at y 1140.
		float rightX = ( 1280 - GameImages.dialogImage.wideBanner4.getWidthOverHeight() *
													   190) / 2 +
				GameImages.dialogImage.narrowStrip2.getWidthOverHeight() * 190 / 2;
		option1 = new AnimatedButton( 1280 - rightX, 1140,
									  AnimatedButton.ScaleBy.HEIGHT, 2.5f*76,
					new TextureRegion[]{ GameImages.dialogImage.narrowStrip4 } );
		option2 = new AnimatedButton( rightX, 1140,
									  AnimatedButton.ScaleBy.HEIGHT, 2.5f*76,
					new TextureRegion[]{ GameImages.dialogImage.narrowStrip3 } );
		super.setColor( FrameColor.BEIGE );

		super.setContentScale( 0.5f );
	}

	// ================================> EXTERNAL ACCESSORS <=====================================

	public void slideOutBottom(){
		super.startFrameOut( GlSlidePanel.Side.BOTTOM );
	}

	/**
	 * feedbackListener is used without a null check, so setFeedbackListener must run first; the
	 * type passed is always FEEDBACK and the third argument is always empty.
	 */
	public void sendFeedback(){
		feedbackListener.onSubmit(  FeedbackView.FeedbackType.FEEDBACK, "R" + rating, "" );
	}

	public void setFeedbackListener(FeedbackView.FeedbackListener feedbackListener ){
		this.feedbackListener = feedbackListener;
	}

	public void setListener( LayoutDirection.Callback listener ){
		this.listener = listener;
	}

	/**
	 * Besides storing the rating, this resets both buttons and starts the bottom slide-in, so each
	 * rating shown starts with unpressed buttons.
	 */
	public void setRating( int rating ){
		this.rating = rating;

		option1.reset();
		option2.reset();
		super.startFrameIn( GlSlidePanel.Side.BOTTOM );
	}

	// =======================================> EVENT HANDLER <============================================

	@Override
	public boolean onTouchCancel( float x, float y ){
		// Touches are swallowed during the slide; every path returns true.
		if( super.isAnimating() ){
			return true;
		}
		// The short-circuit stops at the first button that takes the release.
		if(      releaseItem( option1 )
					 || releaseItem( option2 ) ){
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
					 || pressItem( option2, stageX, stageY ) ){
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
					 || dragItemOut( option2, stageX, stageY ) ){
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
		// listener must be set before a tap lands on a button; a release over neither button sends
		// nothing.
		if(      clickItem( option1, stageX, stageY ) ){
			listener.onChange( this, 2 );
		}else if(      clickItem( option2, stageX, stageY ) ){
			listener.onChange( this, 4 );
		}
		return true;
	}

	/**
	 * @param gl GL10 instance
	 */
	@Override
	protected void draw( GL10 gl ){
		// The frame is drawn first, then the header and buttons on top using premultiplied-alpha
		// blending, which is switched off again at the end.
		super.draw( gl );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );

		drawTextAligned( gl, headerText, 640, 700, GlRenderHelper.TextAlign.CENTER,
					GlRenderHelper.VerticalAlign.CENTER,0, 0.40625f,  0.359375f, 0.19921875f, 1f );
		drawItem( gl, option1, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelA, option1,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1f, 1f, 1f );
		drawItem( gl, option2, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelB, option2,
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
	}

	/**
	 * Invalidates the cached text sprites.
	 */
	@Override
	protected void release(){
		headerText.invalidate();
		labelA.invalidate();
		labelB.invalidate();
	}

}
