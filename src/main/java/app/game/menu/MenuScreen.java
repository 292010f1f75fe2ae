/*
 * A panel that slides in from the bottom on showPanel and slides out toward the bottom on
 * hidePanel; when the slide-out ends, the listener's onEnd receives this panel and true.
 */
package app.game.menu;

import android.content.Context;

import app.gltext.GlSlidePanel;

/** メニュー画面 **/
public class MenuScreen extends GlSlidePanel{
	
	private DrawCallback listener; // Listener
	
	/** コンストラクタ **/
	MenuScreen(Context contxt, int w, int h){
		super(contxt, w, h,
				1, 1, 1);
	}
	
	/** メニュー画面を閉じる **/
	public void hidePanel(){
		super.startFrameOut(GlSlidePanel.Side.BOTTOM);
	}
	
	/** Listener **/
	public void setListener(DrawCallback listener){
		this.listener = listener;
	}
	
	/** メニュー画面を見せる **/
	public void showPanel(){
		super.startFrameIn(GlSlidePanel.Side.BOTTOM);
	}
	
	@Override
	public void onFrameOutEnd(){
		listener.onEnd(this, true);
	}

}
