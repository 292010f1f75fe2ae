/*
 * Shows a mission-time banner for a stage before play. setupCountdown picks a background tile from
 * the stage pattern's color set and a title and delay from whether the mission has a time limit.
 * It then resets the frame counter, disables touch and slides the panel in from the top.
 * onPreUpdate turns touch back on once the elapsed frame count reaches mTargetValue.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import app.game.menu.MapStage;
import app.gltext.GlSlidePanel;
import app.images.GameImages;

public class CountdownTimerView extends TimedDialogScene {

    /**
     * The frame count at which touch is re-enabled; setupCountdown always sets it equal to the
     * delay frames.
     */
    private int mTargetValue;

    CountdownTimerView(Context context, Typeface typeface, int width, int height) {
        super(context, typeface, width, height);
    }

    public void setupCountdown(MapStage stage, long missionTime) {

        // A color set not listed here leaves the previously set texture in place.
        switch (stage.pattern.colorSet) {
        case RED:
            setTexture(GameImages.dialogImage.tile35);
            break;
        case BLUE:
            setTexture(GameImages.dialogImage.tile31);
            break;
        case GREEN:
            setTexture(GameImages.dialogImage.tile32);
            break;
        case ORANGE:
            setTexture(GameImages.dialogImage.tile33);
            break;
        case PINK:
            setTexture(GameImages.dialogImage.tile34);
            break;
        case YELLOW:
            setTexture(GameImages.dialogImage.tile36);
            break;

        }

        // missionTime is in milliseconds, and integer division by 60000 gives whole minutes, so
        // 150000 shows 2. Zero or a negative value takes the no-limit title with the shorter
        // 25-frame delay.
        if(missionTime > 0){

            setTitle(getFormattedString(R.string.missionTimeInMinT, (missionTime/60000) ));
            setDelayFrames(90);
            mTargetValue = 90;
        }
         else {
            setTitle(getString(R.string.missionTimeInfT));
            setDelayFrames(25);
            mTargetValue = 25;
        }

        super.release();
        setElapsedFrames(0);
        setInputEnabled(false);// disable touch until mTargetValue frames have passed

        super.startFrameIn(GlSlidePanel.Side.TOP);

    }

    @Override
    protected void onPreUpdate(){
        super.onPreUpdate();
        // Compared with == so touch is switched on once, on the frame the counter reaches
        // mTargetValue.
        if (getElapsedFrames() == mTargetValue){
            setInputEnabled(true);
        }
    }

}
