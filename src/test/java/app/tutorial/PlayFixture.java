package app.tutorial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.talderix.nyanberplace.core.App;
import com.talderix.opengl.Coordinate;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.assets.Assets;
import app.codes.IndexedCode;
import app.codes.World;
import app.game.GameConstants;
import app.game.ResultListener;
import app.game.menu.MapStage;
import app.gltext.GLRenderingView;
import app.gltext.GlSlidePanel;
import app.gltext.LayoutDirection;
import app.gltext.Scene;
import gl.StubGL10;

/**
 * A play scene on a 1080x1920 surface with a 9x9 puzzle put straight on the board (the shipped
 * puzzle database is encrypted): rows are the pattern sol = (3*(r%3) + r/3 + c) % 9 + 1 with 3x3
 * boxes, a valid solution.
 */
final class PlayFixture {
    static final byte[] SOL = new byte[81];
    static final byte[] BOXES = new byte[81];

    static {
        for (int i = 0; i < 81; i++) {
            int r = i / 9, c = i % 9;
            SOL[i] = (byte) ((3 * (r % 3) + r / 3 + c) % 9 + 1);
            BOXES[i] = (byte) ((r / 3) * 3 + c / 3 + 1);
        }
    }

    /** What the scene handed on: "result", "reset" or "finish". */
    static final StringBuilder outcome = new StringBuilder();

    private PlayFixture() {
    }

    static GameController controller() {
        return controller(App.getInstanceOrThrow());
    }

    static GameController controller(Context context) {
        return controller(context, 1080, 1920);
    }

    static GameController controller(Context context, int width, int height) {
        outcome.setLength(0);
        return new GameController(context, width, height, new Assets((String) null), new ResultListener() {
            @Override
            public void onResult(MapStage mapStage, Flag noYes, Scene screenResult) {
                outcome.append("result:").append(noYes);
            }

            @Override
            public void onReset() {
                outcome.append("reset");
            }

            @Override
            public void onFinish() {
                outcome.append("finish");
            }
        });
    }

    static MapStage stage(GameConstants.StageType type, GameConstants.Technique theme) {
        MapStage stage = new MapStage(new Coordinate(), 1, 1, World.WORLD_001, IndexedCode.fromIndex(1), type,
                GameConstants.Pattern2.BASIC, theme, GameConstants.PendingState.NONE, true, true, true,
                GameConstants.MarkerLevel.MARKER_LEVEL2, true, 600000L, 1, 1);
        stage.duration = stage.clearTime;
        return stage;
    }

    /** Puts the puzzle with the given cells left blank on the board and starts the clock. */
    static void load(GameController gc, MapStage stage, int... blanks) {
        byte[] givens = SOL.clone();
        for (int b : blanks) {
            givens[b] = 0;
        }
        gc.board.setGivens(givens);
        gc.board.setValues(BOXES);
        gc.board.setNotes(new byte[81]);
        gc.engine.setAnswers(SOL);
        gc.timer.setStage(stage);
        gc.engine.resetBoard();
        gc.timer.setTimerState(GameTimerView.TimerState.IN_PROGRESS, System.currentTimeMillis());
    }

    /** A tap on a cell, then a click on a number pad, as the scene hands them on. */
    static void place(GameController gc, int cell, int digit) {
        gc.onChange(gc.board, cell);
        gc.onChange(gc.numberPads[digit - 1], -1000);
    }

    /** Draws the scene on a 1080x1920 view until the bar and the board have slid in, then taps screen pixel (x, y), y down. */
    static void tap(GameController gc, float x, float y) {
        GLRenderingView view = draw(gc, 30);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws the scene on a new 1080x1920 view for the given number of frames. */
    static GLRenderingView draw(GameController gc, int frames) {
        GLRenderingView view = new GLRenderingView(gc.getContext());
        view.setOnGLSurfaceChangedListener(state -> { });
        view.addScene(gc);
        view.onSurfaceChanged(new StubGL10(), 1080, 1920);
        for (LayoutDirection layer : gc) {   // the pads' colours, as startStage gives them
            if (layer instanceof DialPad) ((DialPad) layer).setDialColor(gc.getStage().pattern.colorSet);
        }
        gc.refresh();
        for (int i = 0; i < frames; i++) {
            view.onDrawFrame(new StubGL10());
        }
        return view;
    }

    /** Runs frames until the panel's slide has ended. */
    static void settle(GlSlidePanel panel) {
        for (int i = 0; i < 300 && panel.isAnimating(); i++) {
            panel.update();
        }
    }

    /** Lets the main looper and the engine's worker threads run until done holds. */
    static void drain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
