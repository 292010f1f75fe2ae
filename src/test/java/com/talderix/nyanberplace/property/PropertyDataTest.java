/*
 * Builds PropertyData on the plain application and checks spending and granting of coins, stars
 * and items. Each test first sets the balance to a known value by adding the difference from the
 * current one, since stored values may already be there. Item counts are compared against values
 * read beforehand, because they live on the ItemKind constants and are shared by every test.
 */
package com.talderix.nyanberplace.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talderix.opengl.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.GameConstants;
import app.game.menu.MapStage;
import app.ui.PrizeScene.PrizeType;
import item.ItemKind;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PropertyDataTest {

    /**
     * A stage of type EPISODE_LOCK; its style supplies the star cost used below.
     */
    private static MapStage episodeLock() {
        return new MapStage(new Coordinate(), 5, 6, null, null, GameConstants.StageType.EPISODE_LOCK,
                GameConstants.Pattern2.BASIC, GameConstants.Technique.B_1, GameConstants.PendingState.NONE,
                true, true, true, GameConstants.MarkerLevel.MARKER_LEVEL2, true, 900000L, 0, 0);
    }

    /** Coins buy items; a purchase past the coin balance is refused and changes nothing. */
    @Test
    public void spendsCoinsOnItemsAndRefusesPastTheBalance() {
        Application app = RuntimeEnvironment.getApplication();
        PropertyData data = new PropertyData(app);
        // Adding the difference makes the balance exactly 10, whatever was stored before.
        data.addCoin(10 - data.getCoins());
        int markers = ItemKind.MARKER.count;

        // The coins drop by 7, not 14, so 7 is the whole price for the quantity of 2: 10 − 7 = 3.
        assertTrue(data.buyItem(ItemKind.MARKER, 7, 2));
        assertEquals(3, data.getCoins());
        assertEquals(markers + 2, ItemKind.MARKER.count);

        // With 3 coins left, the same 7-coin buy is refused and refillLives also returns false;
        // the balance and the marker count stay as they were.
        assertFalse(data.buyItem(ItemKind.MARKER, 7, 2));
        assertFalse(data.refillLives());
        assertEquals(3, data.getCoins());
        assertEquals(markers + 2, ItemKind.MARKER.count);
    }

    /** A lock stage is opened with stars only when enough are owned; prizes grant stars and items. */
    @Test
    public void spendsAndGrantsStarsAndItems() {
        Application app = RuntimeEnvironment.getApplication();
        PropertyData data = new PropertyData(app);
        MapStage lock = episodeLock();
        int cost = lock.style.cost;
        // The balance is set one below the cost, so the first spend is refused and leaves the
        // balance untouched.
        data.addStars(cost - 1 - data.getStars());

        assertFalse(data.spendStars(lock));
        assertEquals(cost - 1, data.getStars());

        // One granted star reaches the cost exactly, so the spend succeeds and leaves 0.
        data.grantItem(app, PrizeType.STAR, 1);
        assertTrue(data.spendStars(lock));
        assertEquals(0, data.getStars());

        int checks = ItemKind.CHECK_MISTAKE.count;
        data.grantItem(app, PrizeType.CHECK_MISTAKE, 3);
        assertEquals(checks + 3, ItemKind.CHECK_MISTAKE.count);
    }
}
