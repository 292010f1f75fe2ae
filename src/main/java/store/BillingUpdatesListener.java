package store;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * What {@link BillingManager} tells its owner: the consumable product ids it asks for, and the
 * outcome of each purchase, consume, acknowledge and of the connection setup.
 */
public interface BillingUpdatesListener {
    /**
     * Lets BillingManager tell the consumable product ids apart from the rest.
     */
    String[] getConsumableSkus();

    void onPurchasePending(Purchase purchase);

    void onConsumeFinished(BillingResult billingResult, Purchase purchase);

    void onNonConsumableEntitlement(BillingResult billingResult, Purchase purchase);

    /**
     * Only a result is passed here, because a failed update carries no purchase.
     */
    void onPurchasesUpdateFailure(BillingResult billingResult);

    void onBillingClientSetupFinished(BillingResult billingResult);
}
