/*
 * Exercises the daily roulette against a stub time server: its address goes into a system
 * property, and the last-spin time in the app's property data is moved back before each reset of
 * the dialog. Taps at the spin button are replayed until the listener sees code 2, which it
 * answers by starting the wheel. Drawn frames then run the wheel, a second tap stops it, and the
 * callback stores the prize. The test then checks that stars plus item counts rose and that the
 * last-spin time moved to the present. The property and the server are cleared in finally whatever
 * the outcome.
 */
package app.game.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.property.PropertyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.assets.Assets;
import app.ui.PanelDriver;
import app.ui.PlayDialog;
import app.ui.PrizeScene.PrizeType;
import item.ItemKind;
import stubserver.TimeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text sizes are fitted to real font metrics
public class RouletteDialogTest {
    /**
     * Passed as the panel height in every tap, so a tap at (640, 1660) is mapped the same way as
     * the dialog's own frame for a 1280x1920 screen.
     */
    private static final int HEIGHT = ButtonPanel.getFrameY(1280, 1920);

    /** The wheel reads the server time: within a day of the last spin it stays shut; a day later it spins and pays. */
    @Test
    public void spinIsRefusedWithinADayAndGrantsAPrizeAfter() throws Exception {
        TimeServer server = new TimeServer(0);
        // The dialog finds the time server through this property; it is cleared in finally so the
        // setting does not reach later tests.
        System.setProperty("endpoint.time.example", server.address());
        try {
            App app = App.getInstanceOrThrow();
            PropertyData property = app.getPropertyData();
            Assets assets = new Assets((String) null);
            new PlayDialog(app, Typeface.DEFAULT, 1280, 1920, assets); // gives the items their buttons, as the map does
            RouletteDialog dialog = new RouletteDialog(app, Typeface.DEFAULT, 1280, 1920, assets);
            // Thread-safe holders are used so that codes and prizes recorded by the listener and
            // callback are seen by the test thread, whichever thread they fire on.
            List<Integer> codes = new CopyOnWriteArrayList<>();
            AtomicReference<PrizeType> prize = new AtomicReference<>();
            dialog.setListener((view, code) -> {
                codes.add(code);
                // The listener plays the host's part here: on the spin code it starts the wheel
                // itself.
                if (code == 2) {
                    dialog.startSpinning();
                }
            });
            dialog.setCallback(new RouletteDialog.ResultCallback() {
                @Override
                public void onSpinResult(PrizeType p) {
                    prize.set(p);
                }

                @Override
                public void onCancel() {
                }
            });
            // Times are whole seconds, like the stored last-spin time: an hour back is now - 3600,
            // two days back is now - 172800.
            long now = System.currentTimeMillis() / 1000;

            property.setLastRouletteTime(now - 3600);
            dialog.reset();
            PanelDriver.settle(dialog);
            // The pause gives the server-time lookup room to finish, so the refused tap is judged
            // against a known time.
            Thread.sleep(1500);
            PanelDriver.tap(dialog, 1280, HEIGHT, 640, 1660);
            assertFalse(codes.contains(2));

            property.setLastRouletteTime(now - 2 * 86400);
            // Stars plus item counts are taken before the spin, so a prize of either kind shows as
            // a rise.
            int owned = owned(property);
            dialog.reset();
            PanelDriver.settle(dialog);
            // Taps every 50 ms for at most 100 tries (about 5 seconds) until the spin is accepted,
            // which waits out the time lookup.
            for (int i = 0; i < 100 && !codes.contains(2); i++) {
                Thread.sleep(50);
                PanelDriver.tap(dialog, 1280, HEIGHT, 640, 1660);
            }
            assertTrue(codes.contains(2));
            for (int i = 0; i < 200; i++) {
                dialog.draw(PanelDriver.GL); // speeds up to full turn
            }
            // Only this second tap on the spin spot is sent once the wheel is running; it is
            // expected to bring the wheel to a stop.
            PanelDriver.tap(dialog, 1280, HEIGHT, 640, 1660); // stop
            // Up to 1000 more frames for the wheel to come to rest; the loop ends as soon as the
            // callback has set a prize.
            for (int i = 0; i < 1000 && prize.get() == null; i++) {
                dialog.draw(PanelDriver.GL);
            }
            assertNotNull(prize.get());
            assertTrue(owned(property) > owned);
            assertTrue(property.getLastRouletteTime() >= now);
        } finally {
            System.clearProperty("endpoint.time.example");
            server.stop();
        }
    }

    /**
     * Counts stars plus the count field of every ItemKind constant; those counts live on the enum
     * constants, so they are shared by the whole run.
     */
    private static int owned(PropertyData property) {
        int n = property.getStars();
        for (ItemKind kind : ItemKind.values()) {
            n += kind.count;
        }
        return n;
    }
}
