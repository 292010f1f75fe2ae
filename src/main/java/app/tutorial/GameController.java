package app.tutorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Toast;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import app.assets.Assets;
import app.game.FrameListener;
import app.game.GameConstants;
import app.game.GameConstants.MarkerLevel;
import app.game.GameConstants.PendingState;
import app.game.GameConstants.StageType;
import app.game.GameConstants.Toggle;
import app.game.ResultListener;
import app.game.menu.MapStage;
import app.gltext.GlSlidePanel;
import app.gltext.GlView;
import app.gltext.Language;
import app.gltext.LayoutDirection;
import app.gltext.Scene;
import app.gltext.TouchListener;
import app.images.GameImages;
import app.sound.SoundEffect;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.Pref;
import sudoku.SudokuGrid;

/**
 * The play scene: the board, the number and item pads, the timer bar, the hint panel, the
 * mistake-check panel, the effects, the dialogs and the tutorial overlay, tied to one GameEngine.
 * The map starts a stage with {@code new GameController(...)} and {@link #startStage}; the outcome
 * goes back through {@link ResultListener}.
 */
public class GameController extends Scene implements LayoutDirection.Callback, TouchListener,
        GlSlidePanel.DrawCallback, GameTimerView.ResultListener, FrameListener {

    /**
     * This is overwritten by every new GameController and never cleared, so it may refer to a
     * scene that is no longer shown.
     */
    private static GameController instance;

    final GridBoardView board;
    /**
     * numberPads[i] enters digit i + 1.
     */
    final DialPad[] numberPads = new DialPad[9];
    final DialPad erasePad;
    final DialPad undoPad;
    final DialPad redoPad;
    final DialPad pencilPad;
    final DialPad numLockPad;
    final DialPad autoPencilPad;
    final DialPad checkMistakePad;
    final DialPad markerPad;
    final DialPad hintPad;
    final GameTimerView timer;
    final BoardView hintPanel;
    final ResultPanel resultPanel;
    final GameEffect effect;
    final ClearedDialog clearedDialog;
    final TimeUpOverlay timeUpOverlay;
    final ThreeOptionScene candidateConfirm;
    final ChecklistScene mistakePreview;
    final StageStatusView banner;
    final DialogView inputBlocker;
    final TutorialOverlay tutorial;
    final GameEngine engine;

    private final ResultListener resultListener;
    private MapStage stage;
    private Toggle numLockMode = Toggle.OFF;
    /** Set by the loader thread once all loads are in; the next frame runs onStageLoaded with it. */
    private volatile Boolean loadedResume;

    /**
     * Builds the whole play screen for a surface of width x height pixels (y grows upward). The
     * board is a square under the timer bar, the nine number pads and the tool pads are two rows
     * under it.
     */
    public GameController(Context context, int width, int height, Assets assets, ResultListener resultListener) {
        super(context);
        instance = this;
        this.resultListener = resultListener;
        Typeface font = Pref.getTypeface(context);
        Language language = Language.fromCode(context.getString(R.string.language));

        // Worked example for a 1080 x 1920 surface: side = min(1080, 1152) = 1080, barHeight is
        // 192, boardTop is 1728, boardLeft is 0 and the board bottom is 648. padWidth is 120, the
        // number row runs from 648 to 528 and the tool row from 528 to 408.
        float side = Math.min(width, height * 0.6f);
        float barHeight = height * 0.1f;
        float boardTop = height - barHeight;
        float boardLeft = (width - side) / 2f;
        // Top is passed before bottom and is the larger value, because y grows upward.
        board = new GridBoardView(context, boardLeft, boardTop, boardLeft + side, boardTop - side, assets);
        // The bar spans from the top edge down to boardTop.
        timer = new GameTimerView(context, font, 0, height, width, boardTop, width / 2f, assets);

        float padWidth = width / 9f;
        float padTop = boardTop - side;
        for (int i = 0; i < 9; i++) {
            numberPads[i] = newPad(context, i * padWidth, padTop, (i + 1) * padWidth, padTop - padWidth,
                    DialPad.DialMarker.NOT_ITEM, assets, GameImages.gameImage.sprite0x1024w128);
        }
        float toolTop = padTop - padWidth;
        DialPad[] tools = new DialPad[9];
        // Position i here must match tools[i] and the assignments below. Only the last four pads
        // carry item markers.
        DialPad.DialMarker[] markers = {
                DialPad.DialMarker.NOT_ITEM, DialPad.DialMarker.NOT_ITEM, DialPad.DialMarker.NOT_ITEM,
                DialPad.DialMarker.NOT_ITEM, DialPad.DialMarker.NOT_ITEM, DialPad.DialMarker.AUTO_PENCILMARK,
                DialPad.DialMarker.CHECK_MISTAKE, DialPad.DialMarker.MARKER_OFF, DialPad.DialMarker.TECHNIQUE_HINT};
        for (int i = 0; i < 9; i++) {
            tools[i] = newPad(context, i * padWidth, toolTop, (i + 1) * padWidth, toolTop - padWidth,
                    markers[i], assets, GameImages.gameImage.sprite128x1024w128);
        }
        erasePad = tools[0];
        undoPad = tools[1];
        redoPad = tools[2];
        pencilPad = tools[3];
        numLockPad = tools[4];
        autoPencilPad = tools[5];
        checkMistakePad = tools[6];
        markerPad = tools[7];
        hintPad = tools[8];

        hintPanel = new BoardView(context, font, width, height, this, board);
        resultPanel = new ResultPanel(context, font, width, height, board);
        effect = new GameEffect(context, board);
        clearedDialog = new ClearedDialog(context, font, width, height, assets);
        timeUpOverlay = new TimeUpOverlay(context, font, width, height, assets);
        candidateConfirm = new ThreeOptionScene(context, font, font, width, height);
        mistakePreview = new ChecklistScene(context, font, font, width, height);
        banner = new StageStatusView(context, font, width, height);
        inputBlocker = new DialogView(context);
        tutorial = new TutorialOverlay(context, font, language, width, height, this, board,
                numberPads[0], numberPads[8], erasePad, undoPad, pencilPad, numLockPad,
                autoPencilPad, checkMistakePad, markerPad, hintPad);
        // The engine is built after every view it is handed.
        engine = new GameEngine(this, board, timer, effect, tutorial, hintPanel);

        board.setCellListener(this);
        board.setSkin(this);
        board.setAnimator(this);
        board.setOverlay(tutorial);
        board.setMarkerListener(engine);
        board.setProgressListener(markerPad);
        timer.setTouchListener(this);
        timer.setFrameListener(this);
        timer.setResultCallback(this);
        timer.setTicker(board);
        effect.setListener(this);
        hintPanel.setListener(this);
        resultPanel.setListener(this);
        clearedDialog.setButtonListener(this);
        clearedDialog.setCloseListener(this);
        clearedDialog.setStageResult(engine);
        timeUpOverlay.setPressListener(this);
        timeUpOverlay.setFinishListener(this);
        candidateConfirm.setResultListener(this);
        candidateConfirm.setStateListener(this);
        mistakePreview.setResultListener(this);
        mistakePreview.setStateListener(this);
        banner.setResultListener(this);
        banner.setStateListener(this);
        // The cast selects the DrawCallback overload of setListener.
        inputBlocker.setListener((GlSlidePanel.DrawCallback) this);
        hintPanel.setButtonListener(this);
        timer.applyStyle(this);
        tutorial.bindTextures(this);

        // Later layers draw on top. inputBlocker comes last so that it covers everything while the
        // board is locked.
        addLayer(timer);
        addLayer(board);
        for (DialPad pad : numberPads) addLayer(pad);
        for (DialPad pad : tools) addLayer(pad);
        addLayer(hintPanel);
        addLayer(resultPanel);
        addLayer(tutorial);
        addLayer(effect);
        addLayer(banner);
        addLayer(candidateConfirm);
        addLayer(mistakePreview);
        addLayer(clearedDialog);
        addLayer(timeUpOverlay);
        addLayer(inputBlocker);
        // Everything except the bar, the board and the pads starts hidden.
        hidePanels();
    }

    /** Hides the panels, dialogs and effects; only the bar, the board and the pads stay. */
    private void hidePanels() {
        for (LayoutDirection layer : new LayoutDirection[]{hintPanel, resultPanel, tutorial, effect,
                banner, candidateConfirm, mistakePreview, clearedDialog, timeUpOverlay, inputBlocker}) {
            layer.setVisible(false);
        }
        board.setOverlayVisible(false);
    }

    private DialPad newPad(Context context, float left, float top, float right, float bottom,
                           DialPad.DialMarker marker, Assets assets, app.gltext.TextureRegion icon) {
        DialPad pad = new DialPad(context, left, top, right, bottom,
                new DialPad.DialItem(marker, false, GameImages.gameImage, icon, 0.8f), assets);
        pad.setListener(this);
        pad.setAnimation(this);
        return pad;
    }

    /** The play scene built last; App shows its crash message through it. */
    public static GameController getInstance() {
        // This is null until the first GameController is built.
        return instance;
    }

    /** Shows a short message over the game; callable from any thread with a Looper. */
    public void showMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts a stage: a half-done stage (resume) reloads its saved puzzle and moves, a new try
     * draws a puzzle other than the last one. A tutorial stage also loads its pages. When all
     * loads are done the stage banner slides in; its end starts the clock.
     */
    public void startStage(MapStage stage, boolean resume) {
        this.stage = stage;
        // The scene draws from the first frame: bar and pads take the stage and its colours now;
        // onStageLoaded sets the stage again with its saved time. The clock waits for the banner.
        timer.setStage(stage);
        timer.setTimerState(GameTimerView.TimerState.NOT_YET_STARTED, System.currentTimeMillis());
        timer.setTheme(stage.pattern.colorSet);
        for (DialPad pad : numberPads) pad.setDialColor(stage.pattern.colorSet);
        for (DialPad pad : new DialPad[]{erasePad, undoPad, redoPad, pencilPad, numLockPad, autoPencilPad,
                checkMistakePad, markerPad, hintPad}) pad.setDialColor(stage.pattern.colorSet);
        // Any panels left open by an earlier stage on this controller are hidden again.
        hidePanels();
        refresh(); // the bar, the board and the pads slide in
        boolean isTutorial = stage.stageType == StageType.TUTORIAL;
        // The count must equal the countDown calls made by the loads it is handed. With too few,
        // await never returns and the banner never shows.
        CountDownLatch latch = new CountDownLatch(isTutorial ? 3 : 2);
        if (resume) {
            engine.runPreferenceLoadAsync(stage, latch);
        } else {
            engine.runPreferenceLoad(stage, stage.puzzleNo, latch);
        }
        if (isTutorial) {
            tutorial.startTutorial(stage.iconIndex, latch);
        }
        // The wait runs on its own thread so the caller is not blocked. The result crosses back
        // through the volatile field, and draw picks it up.
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and loadedResume stays null, so onStageLoaded
                // never runs for this start.
                Thread.currentThread().interrupt();
                return;
            }
            loadedResume = resume;
        }, "GameController.startStage").start();
    }

    /** Runs once puzzle, progress and tutorial pages are in: sets up the bar and the banner. */
    void onStageLoaded(boolean resume) {
        // This runs on the draw thread, called from draw.
        timer.setStage(stage);
        engine.refreshView();
        if (tutorial.isVisible()) {
            tutorial.restart();
        }
        banner.setupStageView(stage, resume ? ResultListener.Flag.YES : ResultListener.Flag.NO, false);
        banner.setVisible(true);
    }

    /** The stage on the board (set on the timer bar once loaded). */
    MapStage getStage() {
        // This is null before the first startStage. Afterwards it is the same object as the stage
        // field.
        return timer.getStage();
    }

    // ---- called by GameEngine -------------------------------------------------------------

    void setAssistIndicator(boolean on) {
        // Only the field and the pad's highlight change here. The engine's own mode is set by its
        // callers.
        numLockMode = on ? Toggle.ON : Toggle.OFF;
        numLockPad.setHighlighted(on);
    }

    void showCandidateConfirm(int index, int digit) {
        candidateConfirm.setVisible(true);
        candidateConfirm.open(index, digit);
    }

    void showHintPreview(boolean changed, int errors, int warnings, boolean[] cells, boolean[] empties) {
        mistakePreview.setVisible(true);
        mistakePreview.open(changed, errors, warnings, cells, empties);
    }

    void onPencilmarksDone() {
        inputBlocker.dismiss();
    }

    void onMistakeCheckDone(boolean changed, SudokuGrid.Result result) {
        inputBlocker.dismiss();
        resultPanel.setResult(result);
        resultPanel.setVisible(true);
    }

    void setCountColor(int digit, DialPad.DialTone tone) {
        // digit must be 1 to 9. Any other value falls outside the array.
        numberPads[digit - 1].setTone(tone);
    }

    void setUndoEnabled(boolean enabled) {
        undoPad.setEnabled(enabled);
    }

    void setRedoEnabled(boolean enabled) {
        redoPad.setEnabled(enabled);
    }

    void showMarkerLevel(MarkerLevel level) {
        markerPad.setHighlighted(level != MarkerLevel.NO_MARKER);
    }

    void updateTechniqueIcon(PendingState state) {
        pencilPad.setHighlighted(state != PendingState.NONE);
        if (state != PendingState.NONE) {
            pencilPad.setColorRgb(state.fillColor);
        }
    }

    // ---- called by TutorialOverlay and BoardView --------------------------------------------

    /** Enters digit (or toggles the mark, in pencil mode) in the cell, as a tap on it then on the pad does. */
    void inputNumber(int index, int digit) {
        // Assist mode is off during the select and the press so the input acts as a plain entry.
        // The previous mode is then put back.
        Toggle mode = engine.getAssistMode();
        engine.setAssistMode(Toggle.OFF);
        engine.onCellSelected(index);
        engine.onNumberPressed(digit);
        engine.setAssistMode(mode);
    }

    /**
     * A times value of 0 or less does nothing, and the same holds for redo.
     */
    void undo(int times) {
        for (int i = 0; i < times; i++) engine.undoStep();
    }

    void redo(int times) {
        for (int i = 0; i < times; i++) engine.redoStep();
    }

    void selectCell(int index) {
        engine.onCellSelected(index);
    }

    void setPendingMode(PendingState state) {
        engine.setHintTechnique(state);
    }

    void autoPencilmark() {
        engine.fillAllPencilmarks();
    }

    void applyNumLock(boolean on) {
        board.setShowHighlight(on);
    }

    Toggle getNumLockMode() {
        return numLockMode;
    }

    void setNumLockMode(Toggle mode) {
        // The engine returns the mode it actually applied, and the indicator follows that mode
        // rather than the one requested.
        numLockMode = engine.setAssistMode(mode);
        setAssistIndicator(numLockMode == Toggle.ON);
    }

    // ---- input ------------------------------------------------------------------------------

    /** Board cell taps, pad clicks and dialog buttons. */
    @Override
    public void onChange(LayoutDirection view, int code) {
        if (view == board) {
            // For the board, the code is the index of the tapped cell.
            engine.onCellSelected(code);
        } else if (view instanceof DialPad) {
            onPadClicked((DialPad) view);
        } else if (view == candidateConfirm) {
            // Codes other than 1 to 3 are ignored, both here and for the preview below.
            if (code == 1) candidateConfirm.toggleFlag();
            else if (code == 2) candidateConfirm.closeUnfinished();
            else if (code == 3) candidateConfirm.closeFinished();
        } else if (view == mistakePreview) {
            if (code == 1) mistakePreview.toggleFlag();
            else if (code == 2) mistakePreview.closeWithoutSubmit();
            else if (code == 3) mistakePreview.submitAndClose();
        } else if (view == hintPanel) {
            hintPanel.setVisible(false);
        } else if (view == resultPanel) {
            resultPanel.setVisible(false);
        } else if (view == banner) {
            banner.startFrameOutDefault(GlSlidePanel.Side.TOP, false);
        } else if (view == timer) {
            // Left: back to the map (progress is saved).
            if (code == 1) leaveStage();
        } else if (view == clearedDialog) {
            onClearedButton(code);
        } else if (view == timeUpOverlay) {
            // center: three more minutes for 7 coins (short of coins, the panel stays); ok: on with
            // no limit; the other buttons and back: give up
            if (code == 5) {
                if (!App.getInstanceOrThrow().getPropertyData().buyExtendLives()) return;
                timeUpOverlay.startCountDown();
            } else if (code == 4) {
                timeUpOverlay.startCountUp();
            } else {
                timeUpOverlay.setIdle();
            }
            // Alignment is reapplied after every branch except the unpaid extension, which returns
            // before reaching it.
            timeUpOverlay.applyAlignment();
        }
    }

    private void onPadClicked(DialPad pad) {
        // The number pads are checked first, and each one returns at once.
        for (int i = 0; i < 9; i++) {
            if (pad == numberPads[i]) {
                engine.onNumberPressed(i + 1);
                return;
            }
        }
        if (pad == erasePad) {
            engine.selectNoneMode();
        } else if (pad == undoPad) {
            engine.undoStep();
        } else if (pad == redoPad) {
            engine.redoStep();
        } else if (pad == pencilPad) {
            engine.cycleHintTechnique();
        } else if (pad == numLockPad) {
            numLockMode = engine.toggleAssistMode();
            setAssistIndicator(numLockMode == Toggle.ON);
        } else if (pad == autoPencilPad) {
            useAutoPencilmark();
        } else if (pad == checkMistakePad) {
            useCheckMistake();
        } else if (pad == markerPad) {
            engine.saveStage(getStage(), System.currentTimeMillis());
        } else if (pad == hintPad) {
            useTechniqueHint();
        }
    }

    /** Auto pencil marks, paid with an item; the board is locked while marks are written. */
    void useAutoPencilmark() {
        if (App.getInstanceOrThrow().getPropertyData().useAutoPencilmark(getStage())) {
            // The blocker opens before the fill starts, so the dismiss in onPencilmarksDone finds
            // it open even if the engine reports back at once.
            inputBlocker.showWith(null, false, getStage());
            engine.fillAllPencilmarks();
        }
    }

    /** The mistake check, paid with an item; the result shows in the result panel. */
    void useCheckMistake() {
        if (App.getInstanceOrThrow().getPropertyData().useCheckMistake(getStage())) {
            // The order is the same as above, because onMistakeCheckDone dismisses the blocker.
            inputBlocker.showWith(null, false, getStage());
            engine.checkMistakes(getStage());
        }
    }

    /** A technique hint, paid with an item, shown by the hint panel. */
    void useTechniqueHint() {
        if (App.getInstanceOrThrow().getPropertyData().useTechniqueHint(getStage())) {
            // The panel is deactivated first so that it shows only when this hint set it active,
            // not an earlier one.
            hintPanel.deactivate();
            engine.applyTechniqueHint(getStage());
            if (hintPanel.isActive()) hintPanel.setVisible(true);
        }
    }

    private void onClearedButton(int code) {
        // Codes 10 and 4 both finish. Codes not listed do nothing.
        if (code == 1) {
            resultListener.onReset();
        } else if (code == 10 || code == 4) {
            resultListener.onFinish();
        } else if (code == -1) {
            resultListener.onResult(getStage(), ResultListener.Flag.YES, this);
        } else if (code == 3) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    getStage().getLabel(getContext()) + " " + getContext().getString(R.string.cleared));
            getContext().startActivity(Intent.createChooser(send, getContext().getString(R.string.share)));
        }
    }

    private void leaveStage() {
        // Progress is saved before the listener is told that the stage ends.
        engine.saveProgress();
        resultListener.onFinish();
    }

    /** With no panel open and the clock running, stops the clock for the pause dialog; false otherwise. */
    public boolean pause() {
        // This is also false before the banner starts the clock and after the clock has stopped.
        if (getNavigator() != null || timer.getState() != GameTimerView.TimerState.IN_PROGRESS) {
            return false;
        }
        timer.setTimerState(GameTimerView.TimerState.PAUSE, System.currentTimeMillis());
        return true;
    }

    /** The pause dialog closed: the clock runs on from where it stopped. */
    public void resume() {
        // The state is not checked, so a call without a preceding pause still sets the clock
        // running.
        timer.setTimerState(GameTimerView.TimerState.IN_PROGRESS, System.currentTimeMillis());
    }

    /** The back key closes the top panel; with none open (before the clock starts) it leaves the stage. */
    @Override
    protected void dispatchBack() {
        GlSlidePanel panel = getNavigator();
        if (panel != null) {
            panel.onBackPressed();
        } else {
            leaveStage();
        }
    }

    // ---- TouchListener: pad and board press sounds --------------------------------------------

    @Override
    public void onPress() {
        SoundEffect.BUTTON_PUSH01.play();
    }

    @Override
    public void onClick() {
        SoundEffect.BUTTON_RELEASE01.play();
    }

    @Override
    public void onDragOut() {
    }

    @Override
    public void cancel() {
    }

    // ---- end of panels and effects ----------------------------------------------------------

    @Override
    public void onBegin(GlSlidePanel panel, boolean fadingIn, Object... params) {
    }

    @Override
    public void onEnd(GlSlidePanel panel, boolean flag, Object... params) {
        // Every panel is hidden at the end of its slide, whatever the flag.
        panel.setVisible(false);
        if (panel == banner) {
            engine.startCountDown();
        } else if (panel == candidateConfirm) {
            // params: finished (yes), checkbox (ask again), cell, digit
            boolean yes = (Boolean) params[0];
            boolean askAgain = (Boolean) params[1];
            engine.setMarkerEnabled(askAgain);
            engine.setAutoPencilmark(yes, !askAgain);
            engine.removeRelatedCandidates((Integer) params[2], (Integer) params[3], true);
        } else if (panel == mistakePreview) {
            // params: submitted, checkbox (show the preview again), result
            engine.setAutoTechnique((Boolean) params[1]);
            if ((Boolean) params[0]) {
                engine.dispatchMistakeCheck((SudokuGrid.Result) params[2]);
            }
        } else if (panel == timeUpOverlay) {
            // params: counting down (3 more minutes granted, or none: no limit), time limit
            if ((Boolean) params[0]) {
                long extra = (Long) params[1];
                if (extra == 0) {
                    // The clock runs out only on unlocked stages; a clear then ends as not cleared.
                    App.getInstanceOrThrow().getPlayData().saveStageFlag(getStage(), false);
                } else {
                    // Example: a duration of 300000 ms plus an extra 180000 ms gives 480000 ms.
                    getStage().duration += extra;
                    timer.setExtendStep(extra);
                }
                // The clock runs again from where it stopped, and the board takes input again.
                engine.startCountDown();
            } else {
                // When the overlay is not counting down, the stage ends with Flag.NO.
                resultListener.onResult(getStage(), ResultListener.Flag.NO, this);
            }
        } else if (panel == clearedDialog) {
            // params: has next target, next target
            resultListener.onResult(getStage(), flag ? ResultListener.Flag.YES : ResultListener.Flag.NO, this);
        }
    }

    @Override
    public void onSelect(GameEffect.EffectType effectType) {
        switch (effectType) {
            // The same dialog opens whether or not the stage was cleared, and the flag at its end
            // decides the result.
            case COMPLETE_CLEARED:
            case COMPLETE_NOT_CLEARED:
                clearedDialog.setVisible(true);
                clearedDialog.showCleared(getStage(), false, true, false, () -> { });
                break;
            case TIME_UP:
                timeUpOverlay.setVisible(true);
                timeUpOverlay.show(getStage(), getStage().playCount);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTimeUp() {
        engine.onTimeUp();
    }

    @Override
    protected void draw(GL10 gl) {
        // The value is read once into a local and cleared before use, so each load runs
        // onStageLoaded once, before this frame draws.
        Boolean loaded = loadedResume;
        if (loaded != null) {
            loadedResume = null;
            onStageLoaded(loaded);
        }
        super.draw(gl);
    }

    @Override
    public void onFrame(GlView view, FrameEvent event) {
    }
}
