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
        // Delay of 65 frames, set once here and not changed by setupStageView.
        setDelayFrames(65);
    }

    public void setupStageView(MapStage stage, ResultListener.Flag isContinuousTry, boolean tutorialPassed) {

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

        // Tutorial stages are checked first and always get the tutorial title, whatever the other
        // flags say.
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
            else setTitle(formatString(R.string.failedInD, stage.duration / 60000));
        }   // Show time used last try

        super.updateText();
        // Starts hidden and appears and slides in at frame 40. The count is reset to zero so that
        // frame is reached.
        setVisible(false);
        setElapsedFrames(0);
        super.setTouchLocked(true);
    }

    @Override
    protected void onPreUpdate(){
        super.onPreUpdate();
        // Matches 40 exactly, so the panel shows only if the count passes 40 after setupStageView
        // has reset it.
        if (getElapsedFrames() == 40){
            setVisible(true);
            super.startSlide(GlSlidePanel.Direction.TOP);
        }
    }

    @Override
    public void onUpdate() {
        // Replaces the base onUpdate entirely, since super.onUpdate is not called.
        dispatchCancel();
    }

}
