package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import app.game.menu.MapStage;
import app.gltext.GlSlidePanel;
import app.images.GameImages;

public class CountdownTimerView extends TimedDialogScene {

    private int mTargetValue;

    CountdownTimerView(Context context, Typeface typeface, int width, int height) {
        super(context, typeface, width, height);
    }

    public void setupCountdown(MapStage stage, long missionTime) {

        // A color with no case here keeps whatever texture was set before.
        switch (stage.pattern.color) {
        case RED:
            setTexture(GameImages.dialogImage.red);
            break;
        case BLUE:
            setTexture(GameImages.dialogImage.blue);
            break;
        case GREEN:
            setTexture(GameImages.dialogImage.green);
            break;
        case ORANGE:
            setTexture(GameImages.dialogImage.orange);
            break;
        case PINK:
            setTexture(GameImages.dialogImage.pink);
            break;
        case YELLOW:
            setTexture(GameImages.dialogImage.yellow);
            break;

        }

        // missionTime is in milliseconds, and whole minutes are shown, truncated, e.g. 300000
        // gives 5 and 90000 gives 1.
        if(missionTime > 0){

            setTitle(formatString(R.string.missionTimeInMinT, (missionTime/60000) ));
            setDelayFrames(90);
            // Kept equal to the delay frames so that touch returns when the delay ends: 90 frames
            // for a timed mission and 25 otherwise.
            mTargetValue = 90;
        }
         else {
            setTitle(getString(R.string.missionTimeInfT));
            setDelayFrames(25);
            mTargetValue = 25;
        }

        super.updateText();
        setElapsedFrames(0);
        setEnabled(false);// disable touch until mTargetValue frames have passed

        super.startSlide(GlSlidePanel.Direction.TOP);

    }

    @Override
    protected void onPreUpdate(){
        super.onPreUpdate();
        // Matches the target exactly, so touch returns only if the count passes it after
        // setupCountdown has reset it to zero.
        if (getElapsedFrames() == mTargetValue){
            setEnabled(true);
        }
    }

}
