/*
 * Shows a dialog with a row of five selectable options, a hint line and three buttons: a wide one
 * and a narrow pair in a second row. Tapping an option sets selectedIndex to its number and shows
 * that option's hint, and getSelectedIndex exposes the choice. Tapping a button reports 1, 0 or -1
 * to the callback from setListener. resetSelection clears the choice, locks the wide button and
 * slides the frame in from the bottom, and the wide button stays locked until an option is chosen.
 * Touches do nothing while the frame reports isAnimating.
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
import app.images.SpriteAtlas;
import app.images.SpriteSheet;
import app.ui.BorderedFrame;

/**
 * Creates animated list of choices that a user can interact with.
 */
@SuppressWarnings("SameParameterValue")
public class OptionsScreen extends BorderedFrame {
	private final TextCache headerText;
	private final TextCache hintText;
	private final TextCache labelA;
	private final TextCache labelB;
	private final TextCache labelC;
	private final AnimatedButton option1;
	private final AnimatedButton option2;
	private final AnimatedButton option3;
	private final AnimatedButton option4;
	private final AnimatedButton option5;
	private final AnimatedButton bigButton;
	private final AnimatedButton rightButton;
	private final AnimatedButton leftButton;
	/**
	 * 0 means no option is chosen and 1 to 5 name the tapped option; set only by resetSelection
	 * and onTouchUp.
	 */
	private int selectedIndex;
	/**
	 * Called without a null check from onTouchUp, so setListener must run before a button can be
	 * tapped.
	 */
	private LayoutDirection.Callback listener;

	public OptionsScreen( Context context, Typeface appFont, int screenWidth, int screenHeight){
		super(context, screenWidth, screenHeight, 1280, 1600, 0.93f, GameImages.dialogImage,
				  GameImages.gameImage);

		final float normTextSize = GlRenderHelper.fitTextSizeByHeight( appFont,133 );
		float radioTextSize;
		Language curLanguage = Language.fromCode(getString(R.string.language));

		// choose smaller text size for certain languages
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

		headerText = createAlignedTextSprite( getString(R.string.opt_header), normTextSize, appFont,
											  curLanguage, GlRenderHelper.LineAlign.CENTER, 1000,
											  1.05f);

		// Starts empty and is filled with an option's hint when that option is tapped; it is sized
		// at 80% of the fitted size.
		hintText = createTextSprite( "", normTextSize * .8f, appFont );
		labelA = createTextSprite( getString( R.string.btn_yup ), normTextSize, appFont );
		labelB = createTextSprite( getString( R.string.opt_radio_txt ), radioTextSize, appFont );
		labelC = createTextSprite( getString( R.string.btn_exit ), radioTextSize, appFont );

		// This sign mirrors the option row in right-to-left languages, so option1 ends up on the
		// right and option5 on the left.
		float radioOffsetX = curLanguage.rightToLeft ? -1 : 1;
		float buttonSize = 120;
		// radio ends
		float upperY = 760;
		float midX = 640;
		// 120 * 95 / 69 is about 165.2, the gap between neighbouring option centres. Left to right
		// this places options 1 to 5 at about 309.6, 474.8, 640, 805.2 and 970.4; with the sign
		// flipped they take the same spots in reverse order.
		float offsetX = radioOffsetX * buttonSize * 95f / 69f;    // base unit to move buttons over
		float fiveX = 2*offsetX;
		float oneX = midX - fiveX;

		AnimatedButton.ScaleBy sizeMode = AnimatedButton.ScaleBy.HEIGHT;
		SpriteSheet game = GameImages.gameImage;

		// Each option is 120 high and has two texture regions; draw passes it 1 or 2 depending on
		// the selection.
		option1 = new AnimatedButton( oneX, upperY,
										sizeMode, buttonSize,
			new TextureRegion[]{ game.sprite128x1024w128, game.sprite0x1024w128 } );
		option2 = new AnimatedButton( midX - offsetX, upperY,
										sizeMode, buttonSize,
			new TextureRegion[]{ game.sprite128x1024w128, game.sprite0x1024w128 } );
		option3 = new AnimatedButton( midX, upperY,
										sizeMode, buttonSize,
			new TextureRegion[]{ game.sprite128x1024w128, game.sprite0x1024w128 } );
		option4 = new AnimatedButton( midX + offsetX, upperY,
										sizeMode, buttonSize,
			new TextureRegion[]{ game.sprite128x1024w128, game.sprite0x1024w128 } );
		option5 = new AnimatedButton( midX + fiveX, upperY,
										sizeMode, buttonSize,
			new TextureRegion[]{ game.sprite128x1024w128, game.sprite0x1024w128 } );
		// buttons
		float middleMargin = 240;
		float topY = 1140;
		SpriteAtlas dialog = GameImages.dialogImage;
		bigButton = new AnimatedButton( midX, topY,
										sizeMode, 190,
			new TextureRegion[]{ dialog.wideBanner4 } );
		// Left edge of the 190-high wide button plus half a 190-high narrow button, with x taken
		// as the centre. With width-to-height ratios of 4 and 2 this is 260 + 190 = 450, which
		// puts leftButton at 450 and rightButton at 830, their outer edges flush with the wide
		// button's.
		float rightX = ( 1280 - dialog.wideBanner4.getWidthOverHeight() *
									    190) / 2 +
							   dialog.narrowStrip2.getWidthOverHeight() * 190 / 2;
		// The narrow pair share a row 240 further along y than the wide button, at 1380.
		rightButton = new AnimatedButton( 1280 -
												rightX, topY + middleMargin,
										sizeMode, 190,
			new TextureRegion[]{ dialog.narrowStrip2 } );
		leftButton = new AnimatedButton( rightX, topY + middleMargin,
									   sizeMode, 190,
			new TextureRegion[]{ dialog.narrowStrip3 } );
		setColor( FrameColor.BEIGE );
		setContentScale( 0.5f );
	}

	// ================================> EXTERNAL ACCESSORS <=====================================

	public void slideOutBottom(){
		super.startFrameOut( GlSlidePanel.Side.BOTTOM );
	}

	public int getSelectedIndex(){
		return selectedIndex;
	}

	public void setListener( LayoutDirection.Callback listener ){
		this.listener = listener;
	}

	/**
	 * Besides resetting every button and the choice, this locks the wide button and starts the
	 * bottom slide-in, so each showing begins with nothing chosen.
	 */
	public void resetSelection(){
		option1.reset();
		option2.reset();
		option3.reset();
		option4.reset();
		option5.reset();
		bigButton.reset();
		rightButton.reset();
		leftButton.reset();
		selectedIndex = 0;
		hintText.text = "";
		bigButton.setLocked( true );
		super.startFrameIn( GlSlidePanel.Side.BOTTOM );
	}

	// =======================================> EVENT HANDLER <============================================

	@Override
	public boolean onTouchCancel( float x, float y ){
		// Touches are swallowed while the frame slides; every path returns true.
		if( super.isAnimating() ){
			return true;
		}
		// Items are checked buttons first, then options, in the same order as the other handlers;
		// the short-circuit lets at most one item take the event.
		if(      releaseItem( bigButton )
					 || releaseItem( rightButton )
					 || releaseItem( leftButton )
					 || releaseItem( option1 )
					 || releaseItem( option2 )
					 || releaseItem( option3 )
					 || releaseItem( option4 )
					 || releaseItem( option5 ) ){
			// no-op - early exit
		}
		return true;
	}

	@Override
	public boolean onTouchDown( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}
		if(      pressItem( bigButton, stageX, stageY )
					 || pressItem( rightButton, stageX, stageY )
					 || pressItem( leftButton, stageX, stageY )
					 || pressItem( option1, stageX, stageY )
					 || pressItem( option2, stageX, stageY )
					 || pressItem( option3, stageX, stageY )
					 || pressItem( option4, stageX, stageY )
					 || pressItem( option5, stageX, stageY ) ){
			// no-op - early exit
		}
		return true;
	}

	@Override
	public boolean onTouchMove( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}
		if(      dragItemOut( bigButton, stageX, stageY )
					 || dragItemOut( rightButton, stageX, stageY )
					 || dragItemOut( leftButton, stageX, stageY )
					 || dragItemOut( option1, stageX, stageY )
					 || dragItemOut( option2, stageX, stageY )
					 || dragItemOut( option3, stageX, stageY )
					 || dragItemOut( option4, stageX, stageY )
					 || dragItemOut( option5, stageX, stageY ) ){
			// no-op - early exit
		}
		return true;
	}

	/**
	 * Tap has happened, notify the listener or update the selection if a button was hit
	 */
	@Override
	public boolean onTouchUp( float stageX, float stageY ){
		if( super.isAnimating() ){
			return true;
		}else if( clickItem( bigButton, stageX, stageY ) ){
			listener.onChange( this, 1 );
		}else if( clickItem( rightButton, stageX, stageY ) ){
			listener.onChange( this, 0 );
		}else if( clickItem( leftButton, stageX, stageY ) ){
			listener.onChange( this, -1 );
		}else{
			// An option tap records its number and swaps in its hint string, and each text change
			// is followed by invalidate on the cached sprite. Tapping the option that is already
			// chosen repeats the same update.
			if( clickItem( option1, stageX, stageY ) ){
				selectedIndex = 1;
				hintText.text = getString( R.string.opt_radio_a_hint );
				hintText.invalidate();
			}else if( clickItem( option2, stageX, stageY ) ){
				selectedIndex = 2;
				hintText.text = getString( R.string.opt_radio_b_hint );
				hintText.invalidate();
			}else if( clickItem( option3, stageX, stageY ) ){
				selectedIndex = 3;
				hintText.text = getString( R.string.opt_radio_c_hint );
				hintText.invalidate();
			}else if( clickItem( option4, stageX, stageY ) ){
				selectedIndex = 4;
				hintText.text = getString( R.string.opt_radio_d_hint );
				hintText.invalidate();
			}else if( clickItem( option5, stageX, stageY ) ){
				selectedIndex = 5;
				hintText.text = getString( R.string.opt_radio_e_hint );
				hintText.invalidate();
			}
		}
		// Runs after every handled tap outside the slide, so the wide button is locked exactly
		// while no option is chosen, as right after resetSelection.
		bigButton.setLocked( selectedIndex == 0 );
		return true;
	}

	/**
	 * @param gl GL10 instance
	 */
	@Override
	protected void draw( GL10 gl ){
		super.draw( gl );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );

		drawTextAligned( gl, headerText, 640, 430, GlRenderHelper.TextAlign.CENTER,
					GlRenderHelper.VerticalAlign.CENTER, 0, 0.40625f, 0.359375f, 0.19921875f, 1f );
		// Each option gets 2 when its number is at most selectedIndex and 1 otherwise. Choosing
		// option 3 passes 2 to options 1 to 3 and 1 to options 4 and 5, and with nothing chosen
		// all five get 1.
		int sel = selectedIndex >= 1 ? 2 : 1;
		drawItem( gl, option1, GameImages.gameImage.getTextureId(), sel,
					    1f, 1f, 1f, 1f );
		sel = selectedIndex >= 2 ? 2 : 1;
		drawItem( gl, option2, GameImages.gameImage.getTextureId(), sel,
					    1f, 1f, 1f, 1f );
		sel = selectedIndex >= 3 ? 2 : 1;
		drawItem( gl, option3, GameImages.gameImage.getTextureId(), sel,
					    1f, 1f, 1f, 1f );
		sel = selectedIndex >= 4 ? 2 : 1;
		drawItem( gl, option4, GameImages.gameImage.getTextureId(), sel,
					    1f, 1f, 1f, 1f );
		sel = selectedIndex >= 5 ? 2 : 1;
		drawItem( gl, option5, GameImages.gameImage.getTextureId(), sel,
					    1f, 1f, 1f, 1f );
		// The hint is centred at y 940, between the option row at 760 and the wide button at 1140.
		drawTextCentered( gl, hintText, 640, 940, GlRenderHelper.TextAlign.CENTER, 0,
							0.359375f, 0.359375f, 0.359375f, 1f );
		drawItem( gl, bigButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelA, bigButton,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1, 1, 1f );
		drawItem( gl, rightButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelB, rightButton,
							  GlRenderHelper.TextAlign.CENTER, 0.03f,
							  1f, 1f, 1f, 1f );
		drawItem( gl, leftButton, GameImages.dialogImage.getTextureId(), 0, 1f, 1f, 1f, 1f );
		drawItemCenterText( gl, labelC, leftButton,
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
		option4.advanceAnimation();
		option5.advanceAnimation();
		bigButton.advanceAnimation();
		rightButton.advanceAnimation();
		leftButton.advanceAnimation();
	}

	/**
	 * Invalidates the cached text sprites.
	 */
	@Override
	protected void release(){
		headerText.invalidate();
		hintText.invalidate();
		labelA.invalidate();
		labelB.invalidate();
		labelC.invalidate();
	}

}
