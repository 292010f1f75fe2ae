/*
 * Prepares the banner shown before a stage. Its texture comes from the pattern's color set. Its
 * title depends on stage type, the continuous-try flag, whether the stage is unlocked, and whether
 * the tutorial was passed. setupStageView hides the content and turns touch off. At elapsed frame
 * 40, onPreUpdate shows the content and slides the panel in from the top. The back key dismisses
 * the banner.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Typeface;

import com.talderix.nyanberplace.R;

import app.game.GameConstants;
import app.game.ResultListener;
import app.game.menu.MapStage;
import app.gltext.GlSlidePanel;
import app.images.GameImages;

public class StageStatusView extends TimedDialogScene {

    StageStatusView(Context context, Typeface typeface, int width, int height) {
        super(context, typeface, width, height);
        // The delay is fixed at 65 frames once, in the constructor, not per setup.
        setDelayFrames(65);
    }

    public void setupStageView(MapStage stage, ResultListener.Flag isContinuousTry, boolean tutorialPassed) {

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

        // Tutorial stages always get the tutorial title. A continuous try shows
        // continuousTryString if the stage is unlocked and missionTimeInfT otherwise. Otherwise
        // the title is the tutorial one if tutorialPassed, or failedInD with the duration in whole
        // minutes, where 185000 ms shows 3.
        if (stage.stageType == GameConstants.StageType.TUTORIAL) {
            setTitle(getString(R.string.tutorialTitle));
        } else if (isContinuousTry == ResultListener.Flag.YES) {
            if (stage.unlocked)
                setTitle(getString(R.string.continuousTryString));
            else
                setTitle(getString(R.string.missionTimeInfT));
        }
        else {
            if (tutorialPassed)
                setTitle(getString(R.string.tutorialTitle));
            else setTitle(getFormattedString(R.string.failedInD, stage.duration / 60000));
        }   // Show time used last try

        super.release();
        // Content stays hidden, and the counter restarts, so every setup waits 40 frames before
        // the banner appears.
        setContentVisible(false);
        setElapsedFrames(0);
        super.setInputEnabled(false);
    }

    @Override
    protected void onPreUpdate(){
        super.onPreUpdate();
        // Compared with == so the slide-in starts exactly once, on frame 40.
        if (getElapsedFrames() == 40){
            setContentVisible(true);
            super.startFrameIn(GlSlidePanel.Side.TOP);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key dismisses the banner.
        dismiss();
    }

}
