/*
 * Runs BillingController against StandInStore under Robolectric. Each test seeds the store, builds
 * a controller whose listener records messages and consumed items, and waits with Play.waitFor for
 * the asynchronous results. It then checks the IabItem fields and the recorded lists. The store
 * and the IabItem constants outlive a single test, so setUp and tearDown reset them.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.talderix.nyanberplace.R;

import iab.IabItem;

import org.junit.After;
import com.talderix.nyanberplace.Play;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The shop's purchases through BillingController over the billing stand-in (nothing is paid). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingControllerTest {
    private final List<String> messages = new ArrayList<>();
    private final List<IabItem> consumed = new ArrayList<>();
    private Activity activity;

    /**
     * Tests assert on these recorded lists, and setBusy is ignored.
     */
    private final BillingController.BillingListener listener = new BillingController.BillingListener() {
        @Override public void showMessage(String message) { messages.add(message); }
        @Override public void onItemConsumed(IabItem iabItem) { consumed.add(iabItem); }
        @Override public void setBusy(boolean busy) { }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInStore.clear();
        // Only COINS_SMALL is stocked, so the other items are expected to stay without a price.
        StandInStore.putProduct(IabItem.COINS_SMALL.sku, BillingClient.SkuType.INAPP, "$0.99");
        // Enum constants keep price and hasPrice between tests in the same JVM, so each one is
        // cleared here.
        for (IabItem item : IabItem.values()) {
            item.hasPrice = false;
            item.price = null;
        }
    }

    @After
    public void tearDown() {
        StandInStore.clear();
    }

    @Test
    public void pricesLoadIntoIabItem() throws Exception {
        new BillingController(activity, listener);
        Play.waitFor("the prices", () -> IabItem.COINS_SMALL.hasPrice);
        assertEquals("$0.99", IabItem.COINS_SMALL.price);
        assertFalse(IabItem.COINS_LARGE.hasPrice);
    }

    @Test
    public void aBuyEndsUnpaidAndThePlayerIsTold() throws Exception {
        BillingController controller = new BillingController(activity, listener);
        Play.waitFor("the prices", () -> IabItem.COINS_SMALL.hasPrice);

        controller.launchPurchaseFlow(activity, IabItem.COINS_SMALL);
        // The outcome reaches the listener asynchronously, so the test waits for the first message
        // before inspecting it.
        Play.waitFor("the message", () -> !messages.isEmpty());
        assertTrue(messages.get(0).startsWith(activity.getString(R.string.billing_failed)));
        assertTrue(messages.get(0).contains("BILLING_UNAVAILABLE"));
        assertTrue(consumed.isEmpty());
    }

    @Test
    public void aPurchaseWithABadSignatureCreditsNothing() throws Exception {
        // The second argument is the purchase signature, which the test expects to fail
        // verification.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"productId\":\""
                + IabItem.COINS_SMALL.sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"quantity\":1}",
                "bm90IGEgc2lnbmF0dXJl");
        StandInStore.setPurchase(purchase, BillingClient.SkuType.INAPP);

        new BillingController(activity, listener);
        Play.waitFor("the prices", () -> IabItem.COINS_SMALL.hasPrice);
        // Nothing observable should happen, so there is no condition to wait for. The main looper
        // is instead idled 50 times with 10 ms sleeps, giving the controller about half a second
        // to handle the purchase.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The token is still owned, so the purchase was not consumed and no coins were credited.
        assertTrue(StandInStore.isOwned("token-1"));
        assertTrue(consumed.isEmpty());
    }
}
