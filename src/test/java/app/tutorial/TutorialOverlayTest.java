/*
 * Writes a three-page tutorial database to disk, loads stage 1 into a game controller and pages
 * through it with the overlay's Next and Previous buttons. writePages must run before
 * startTutorial, so that the pages are read from these rows. The test waits on the latch it passes
 * to startTutorial, and only then calls restart, which sets the overlay running at page index 0.
 * Between taps, frames runs update and draw passes. tap sends a down and an up at a button's own
 * coordinates. field reads the overlay's private state by reflection.
 */
package app.tutorial;

import static app.tutorial.PlayFixture.SOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talderix.nyanberplace.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.game.GameConstants.StageType;
import app.game.GameConstants.Technique;
import app.gltext.AnimatedButton;
import app.ui.PanelDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class TutorialOverlayTest {

    /**
     * Every column of tutorialData_Tbl, in table order. Both the CREATE statement and every row
     * are built from this list, and the puts below name columns by these exact strings, so any
     * change here must match them.
     */
    private static final String[] COLUMNS = {"stageNo", "page", "balloonPosition", "nakedCellIndexes",
            "markedCellIndexes1", "markedCellIndexes2", "markedCellIndexes3", "markedCellIndexes4",
            "pointedCellIndexes", "handedCellIndexes", "checkedIndex", "checkedNumber", "assignIndex",
            "asssignedNumber", "assignedPending", "nextAble", "forceNumLockMode", "forcePendingMode",
            "doAutoPencilmark", "undoTimes", "numKeyVisible", "buttonPencilVisible", "buttonNumLockVisible",
            "buttonAutoPencilmarkVisible", "buttonCheckMistakeVisible", "buttonMarkerVisible",
            "buttonTechniqueHintVisible", "boardAble", "numKeyAble", "buttonPencilAble", "buttonNumLockAble",
            "buttonMarkerAble"};

    /** Tutorial 1 with three pages; page 2 enters the answer of cell 40 by script. */
    private static void writePages() {
        File file = App.getInstanceOrThrow().getDatabasePath("tutorialData.db");
        // openOrCreateDatabase does not create missing folders, so the databases folder under the
        // app's path is made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Columns are declared without types, so SQLite accepts the integers, blobs and nulls put
        // below in any of them. With only the first three columns the statement would read CREATE
        // TABLE tutorialData_Tbl (stageNo, page, balloonPosition).
        StringBuilder sql = new StringBuilder("CREATE TABLE tutorialData_Tbl (");
        for (int i = 0; i < COLUMNS.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(COLUMNS[i]);
        }
        db.execSQL(sql.append(")").toString());
        for (int page = 1; page <= 3; page++) {
            ContentValues row = new ContentValues();
            // Every column starts at 1 and the lines below override those that need another value.
            // Any column not named again, such as nextAble or the visibility and able flags, is
            // therefore 1 on all three pages.
            for (String column : COLUMNS) {
                row.put(column, 1);
            }
            row.put("stageNo", 1);
            row.put("page", page);
            row.put("balloonPosition", 4);
            // Each cell-index column is an empty blob on every page.
            for (String blob : new String[]{"nakedCellIndexes", "markedCellIndexes1", "markedCellIndexes2",
                    "markedCellIndexes3", "markedCellIndexes4", "pointedCellIndexes", "handedCellIndexes"}) {
                row.put(blob, new byte[0]);
            }
            row.put("checkedIndex", -1000);
            row.put("checkedNumber", -1000);
            // assignIndex and assignedPending are null on every page, except that page 2 sets
            // assignIndex below.
            row.putNull("assignIndex");
            row.put("asssignedNumber", -1000);
            row.putNull("assignedPending");
            row.put("forceNumLockMode", 0);
            row.put("forcePendingMode", -1);
            row.put("doAutoPencilmark", 0);
            row.put("undoTimes", 0);
            // Only page 2 assigns. assignIndex is the single byte 40, and asssignedNumber is the
            // solution digit SOL[40], which the test expects at cell 40 after Next.
            if (page == 2) {
                row.put("assignIndex", new byte[]{40});
                row.put("asssignedNumber", (int) SOL[40]);
            }
            db.insert("tutorialData_Tbl", null, row);
        }
        db.setVersion(3014);
        db.close();
    }

    /**
     * Looks the field up on TutorialOverlay itself, whatever the owner's runtime class. A field
     * declared only in a superclass is not found and throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = TutorialOverlay.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void frames(TutorialOverlay overlay) {
        // Fifteen update-and-draw passes against the drawing-free GL, run after the tutorial
        // starts and after each page change.
        for (int i = 0; i < 15; i++) {
            overlay.update();
            overlay.draw(PanelDriver.GL);
        }
    }

    /**
     * The button's x and y go to the overlay unchanged, with no scaling, as a down followed by an
     * up at the same point.
     */
    private static void tap(TutorialOverlay overlay, AnimatedButton button) {
        overlay.onTouchDown(button.x, button.y);
        overlay.onTouchUp(button.x, button.y);
    }

    /** Next moves to page 2, whose scripted number lands on the board; Previous goes back and takes it off. */
    @Test
    public void pagesAdvanceOnNextAndGoBackOnPrevious() throws Exception {
        writePages();
        GameController gc = PlayFixture.controller();
        PlayFixture.load(gc, PlayFixture.stage(StageType.TUTORIAL, Technique.A_0), 0, 40);
        CountDownLatch latch = new CountDownLatch(1);
        gc.tutorial.startTutorial(1, latch);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        // restart comes only after the latch has opened, so the pages are loaded. From then on the
        // overlay runs and stageIndex starts at 0, the first page.
        gc.tutorial.restart();
        assertTrue(gc.tutorial.isRunning());
        assertEquals(0, field(gc.tutorial, "stageIndex"));
        frames(gc.tutorial);

        // Next moves stageIndex from 0 to 1, and page 2's scripted assignment puts SOL[40] on the
        // board at cell 40.
        tap(gc.tutorial, (AnimatedButton) field(gc.tutorial, "nextButton"));
        assertEquals(1, field(gc.tutorial, "stageIndex"));
        assertEquals(SOL[40], gc.board.getUserDigit(40));
        frames(gc.tutorial);

        // Previous brings stageIndex back to 0, and the board's digit at cell 40 returns to 0, so
        // going back removes what page 2 entered.
        tap(gc.tutorial, (AnimatedButton) field(gc.tutorial, "previousButton"));
        assertEquals(0, field(gc.tutorial, "stageIndex"));
        assertEquals(0, gc.board.getUserDigit(40));
    }
}
