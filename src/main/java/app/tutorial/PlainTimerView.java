/*
 * Shows a fixed mission-time banner using the tile and title set in setupView, sliding in from the
 * top with touch disabled for the first 25 elapsed frames.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import app.gltext.GlSlidePanel;
import app.images.GameImages;

public class PlainTimerView extends TimedDialogScene {

    PlainTimerView(Context context, Typeface typeface, int width, int height) {
        super(context, typeface, width, height);
    }

    public void setupView() {

        setTexture(GameImages.dialogImage.tile31);
        setTitle(getString(R.string.missionTimeTitle));
        super.release();
        setInputEnabled(false);// for the first 25 frames : disable touch
        setElapsedFrames(0);

        super.startFrameIn(GlSlidePanel.Side.TOP);

    }

    @Override
    protected void onPreUpdate(){
        super.onPreUpdate();
        // setupView resets the counter to 0, so touch returns 25 frames after each setup.
        if (getElapsedFrames() == 25){
           setInputEnabled(true);
        }
    }

}
