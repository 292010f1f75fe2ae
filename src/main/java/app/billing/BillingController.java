/*
 * Connects the app's billing screens to a BillingManager. The constructor builds the manager with
 * a callback object; once setup reports code 0, it requests product details for every IabItem sku
 * and then asks for existing purchases. Returned details are cached by sku and their formatted
 * prices are copied onto the matching IabItem, so launchPurchaseFlow can only start a purchase
 * after that cache is filled. Purchase callbacks check the order id, credit coins or entitlements,
 * report failures through the BillingListener and log to Crashlytics.
 */
package app.billing;

import app.game.Notifier;

import app.util.AppUtils;

import store.BillingManager;
import store.BillingUpdatesListener;

import android.app.Activity;
import android.content.Context;

import com.talderix.FirebaseLog;
import com.talderix.FirebaseToken;
import com.talderix.FirebaseToken2;
import com.talderix.MyException;
import com.talderix.firebase.CrashlyticsLogger;
import com.talderix.nyanberplace.R;
import com.talderix.nyanberplace.core.App;
import com.talderix.nyanberplace.core.AnalyticsEvent;
import com.talderix.nyanberplace.core.Native;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import logging.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import iab.IabItem;

public final class BillingController {

   /**
    * Callbacks the host screen supplies; setBusy toggles a busy state that purchase paths switch
    * on and off.
    */
   public interface BillingListener {
      void showMessage(String message);
      void onItemConsumed(IabItem iabItem);
      void setBusy(boolean busy);
   }

   /**
    * Maps a product id to its ProductDetails. It is written only by handleProductDetails and read
    * by launchPurchaseFlow, so it stays empty until the first successful details query.
    */
   private final Map detailsBySku;

   private final BillingManager billingClient;

   private final BillingListener listener;

   /**
    * The public key comes from the native helper and is handed to BillingManager; every purchase
    * outcome reaches this controller through the anonymous BillingUpdatesListener built here.
    */
   public BillingController(final Activity activity, BillingListener _onBillingListener) {
      this.detailsBySku = new HashMap();
      this.listener = _onBillingListener;
      final Context applicationContext = activity.getApplicationContext();
      Native.Companion nativeCompanion = Native.Companion;
      String publicKey = nativeCompanion.getInstance(applicationContext).publicKey(applicationContext);
      this.billingClient = new BillingManager(applicationContext, publicKey, new BillingUpdatesListener() {
         @Override
         public String[] getConsumableSkus() {
            // Returns the fixed list from IabItem unchanged, logging it first.
            String[] consumableSkus = IabItem.CONSUMABLE_SKUS;
            BillingController controller = BillingController.this;
            String skusText = Arrays.toString(consumableSkus);
            controller.log("consumableSkus:" + skusText);
            return consumableSkus;
         }

         @Override
         public void onPurchasePending(Purchase purchase) {
            // A pending purchase grants nothing here; the user is told, and the busy state is
            // released so the screen is not left blocked.
            Notifier.getInstance().notifyMessage(activity.getString(R.string.billing_pending, purchase.getProducts()));
            BillingController bc = BillingController.this;
            bc.listener.setBusy(false);
            CrashlyticsLogger.logger.recordImmediately(new FirebaseToken("PendingPurchase " + purchase));
         }

         @Override
         public void onConsumeFinished(BillingResult billingResult, Purchase purchase) {
            // The try/finally makes setBusy(false) run even if crediting coins or a listener call
            // throws.
            try {
               String orderId = purchase.getOrderId();
               List products = purchase.getProducts();
               int quantity = purchase.getQuantity();
               String purchaseToken = purchase.getPurchaseToken();
               int rc = billingResult.getResponseCode();
               String msg = AppUtils.helper.getLineSeparatorText();
               String purchaseInfo = BillingController.this.responseCodeName(billingResult) + " PurchaseInfo:{orderId:" + orderId + ", sku:" + products + ", quantity:" + quantity + ", purchaseToken:" + purchaseToken + "}" + billingResult.getDebugMessage();
               // An invalid order id is recorded and marked in the message, but it does not stop
               // the credit below when the response code is 0.
               boolean invalidOrder = BillingController.this.isInvalidOrderId(orderId);
               if(invalidOrder) {
                  msg = msg + " response:11 INVALID_ORDER";
                  CrashlyticsLogger.logger.record(new MyException("InvalidOrderId", purchaseInfo));
               }

               boolean allItemsFound;
               boolean success;
               // Code 0 is OK; each sku is resolved to an IabItem, and an unknown sku only adds a
               // marker to the message.
               if(rc == 0) {
                  ArrayList consumables = new ArrayList();
                  Iterator skuIterator = products.iterator();

                  while(skuIterator.hasNext()) {
                     String sku = (String)skuIterator.next();
                     IabItem foundItem = IabItem.findBySku(sku);
                     if(foundItem != null) {
                        consumables.add(foundItem);
                     } else {
                        msg = msg + " response:12 IAB_ITEM_NULL";
                     }
                  }

                  int totalQuantity = 0;

                  // Coins credited are each found item's quantity times the purchase quantity,
                  // summed; e.g. one item of quantity 100 bought 3 times gives 300. Found items
                  // are credited even when another sku was unknown.
                  for(Iterator itemIterator = consumables.iterator(); itemIterator.hasNext(); totalQuantity += ((IabItem)itemIterator.next()).quantity * quantity) {
                  }

                  App.getInstanceOrThrow().getPropertyData().addCoin(totalQuantity);
                  Iterator consumedIterator = consumables.iterator();

                  while(consumedIterator.hasNext()) {
                     IabItem iabItem = (IabItem)consumedIterator.next();
                     BillingController.this.listener.onItemConsumed(iabItem);
                     BillingController.this.trackIabEvent("ConsumeFinished", iabItem);
                  }

                  // Success needs every product to resolve; with two skus and one unknown, the
                  // sizes 2 and 1 differ and the purchase is reported as failed.
                  allItemsFound = products.size() == consumables.size();
                  if(!allItemsFound) {
                     CrashlyticsLogger.logger.logException("IABItem null", new MyException("IABItem null " + purchaseInfo));
                  }

                  success = allItemsFound;
               } else {
                  String resultText = BillingController.this.responseCodeName(billingResult);
                  msg = msg + resultText;
                  success = false;
               }

               FirebaseLog logEntry;
               // The invalid-order log takes precedence over success or failure, so a credited
               // purchase with a bad id is still logged as invalid.
               if(invalidOrder) {
                  logEntry = new FirebaseToken2("onConsumeFinished INVALID ORDER_ID.", purchaseInfo);
               } else if(success) {
                  logEntry = new FirebaseLog("onConsumeFinished SUCCESS END. ", purchaseInfo);
               } else {
                  logEntry = new MyException("onConsumeFinished FAILURE END. ", purchaseInfo);
               }

               if(!success) {
                  msg = activity.getString(R.string.billing_failed) + msg;
                  BillingController.this.listener.showMessage(msg);
                  BillingController.this.log("onConsumeFinished " + msg);
               }

               CrashlyticsLogger.logger.record(logEntry);
            } finally {
               BillingController.this.listener.setBusy(false);
            }

         }

         // Handles a purchase of an item flagged nonConsumable. Only the first product id is
         // examined, and success needs that item to exist and carry the flag. Unlike
         // onConsumeFinished, it credits no coins and does not touch the busy state.
         @Override
         public void onNonConsumableEntitlement(BillingResult billingResult, Purchase purchase) {
            String orderId = purchase.getOrderId();
            List products = purchase.getProducts();
            String purchaseToken = purchase.getPurchaseToken();
            int rc = billingResult.getResponseCode();
            String msg = AppUtils.helper.getLineSeparatorText();
            String purchaseInfo = BillingController.this.responseCodeName(billingResult) + " PurchaseInfo:{orderId:" + orderId + ", sku:" + products + ", purchaseToken:" + purchaseToken + "}" + billingResult.getDebugMessage();
            boolean invalidOrder = BillingController.this.isInvalidOrderId(orderId);
            if(invalidOrder) {
               msg = msg + "response:11 INVALID_ORDER";
               CrashlyticsLogger.logger.record(new MyException("InvalidOrderId", purchaseInfo));
            }

            boolean success = false;
            if(rc == 0) {
               // Kotlin's first throws if the purchase lists no products.
               String sku = (String)CollectionsKt.first(products);
               IabItem iabItem = IabItem.findBySku(sku);
               if(iabItem != null && iabItem.nonConsumable) {
                  BillingController.this.listener.onItemConsumed(iabItem);
                  success = true;
                  CrashlyticsLogger.logger.record(new MyException("We do NOT have non-consumable items. ????"));
               } else {
                  msg = msg + "response:13 INVALID_NON_CONSUME";
                  CrashlyticsLogger.logger.logException("IABItem invalid Consume on nonConsume ", new MyException("IABItem invalid Consume on nonConsume " + purchaseInfo));
               }
            } else {
               String resultText = BillingController.this.responseCodeName(billingResult);
               msg = msg + resultText;
            }

            // On success, nothing is shown and no end log is written; on failure, the
            // invalid-order log is chosen over the generic one.
            if(!success) {
               FirebaseLog logEntry;
               if(invalidOrder) {
                  logEntry = new FirebaseToken2("onNonConsumableEntitlement INVALID ORDER_ID.", purchaseInfo);
               } else {
                  logEntry = new MyException("onNonConsumableEntitlement FAILURE END. ", purchaseInfo);
               }

               msg = activity.getString(R.string.billing_failed) + msg;
               BillingController.this.listener.showMessage(msg);
               BillingController.this.log("onNonConsumableEntitlement " + msg);
               CrashlyticsLogger.logger.record(logEntry);
            }

         }

         @Override
         public void onPurchasesUpdateFailure(BillingResult billingResult) {
            // E.g. a cancelled purchase shows the failure text, a line separator, then "response:1
            // USER_CANCELED".
            String msg = BillingController.this.responseCodeName(billingResult);
            msg = activity.getString(R.string.billing_failed) + AppUtils.helper.getLineSeparatorText() + msg;
            BillingController.this.listener.showMessage(msg);
            BillingController.this.listener.setBusy(false);
            BillingController.this.log("onPurchasesUpdateFailure " + msg);
         }

         @Override
         public void onBillingClientSetupFinished(BillingResult billingResult) {
            // Only code 0 goes on to query products and purchases; any other code, 3 included, is
            // just logged and not retried here.
            switch(billingResult.getResponseCode()) {
            case 0:
               BillingController.this.log("onBillingClientSetupFinished  Then call querySkuDetails");
               BillingController.this.queryAllSkusInternal();
               break;
            case 3:
               BillingController.this.log("onBillingClientSetupFinished " + BillingController.this.responseCodeName(billingResult) + " " + billingResult.getDebugMessage());
               break;
            default:
               BillingController.this.log("onBillingClientSetupFinished " + BillingController.this.responseCodeName(billingResult) + " " + billingResult.getDebugMessage());
            }

         }
      });
   }

   private final void queryProductDetails(List skuList, final String billingType) {
      // The callback passes this controller and the billing type through to handleProductDetails.
      this.billingClient.queryProductDetailsAsync(billingType, skuList, (result, productDetailsList) -> handleProductDetails(this, billingType, result, productDetailsList));
   }

   /**
    * Ignores the results unless the code is 0 and the list is non-null. Every returned product is
    * cached, even one without a one-time offer, but its IabItem gets price and hasPrice only when
    * both the item and a formatted price exist. The summary log is written whatever the outcome.
    */
   private static final void handleProductDetails(BillingController bc, String billingType, BillingResult result, List productDetailsList) {
      if (result.getResponseCode() == 0 && productDetailsList != null) {
         for (ProductDetails details : (List<ProductDetails>) productDetailsList) {
            String sku = details.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();

            String price = null;
            if (offerDetails != null) {
               price = offerDetails.getFormattedPrice();
            }

            bc.detailsBySku.put(sku, details);
            IabItem iabItem = IabItem.findBySku(sku);
            if (iabItem != null && price != null) {
               iabItem.price = price;
               iabItem.hasPrice = true;
            }
         }
      }

      bc.log("onProductDetailsResponse " + billingType + " " + bc.responseCodeName(result) + " IabItem.SetUp: " +
              IabItem.setUpInfo());
   }

   public final void launchPurchaseFlow(Activity activity, final IabItem iabItem) {
      // Details must already be cached by the query started at setup; otherwise the user sees the
      // no-details message and the problem is recorded at once.
      ProductDetails details = (ProductDetails)this.detailsBySku.get(iabItem.sku);
      this.log("onBuyIABItemClicked sku: " + details);
      if(details != null) {
         this.trackIabEvent("ClickToBuy", iabItem);
         // Only non-consumable purchases set the busy state here; it is cleared later by the
         // purchase callbacks.
         if(iabItem.nonConsumable) {
            this.listener.setBusy(true);
         }

         this.billingClient.launchBillingFlow(activity, details);
      } else {
         String message = activity.getString(R.string.billing_no_details);
         this.listener.showMessage(message);
         this.log("onBuyIABItemClicked " + message);
         CrashlyticsLogger.logger.recordImmediately(new MyException("onBuyIABItemClicked skuDetails null!!"));
      }
   }

   /**
    * Resets the manager, then clears hasPrice on every catalog item, so prices count as unknown
    * until details are fetched again; detailsBySku entries are kept.
    */
   public final void resetState() {
      this.billingClient.reset();

      Iterator itemIterator = ProductCatalog.allItems.iterator();
      while(itemIterator.hasNext()) {
         ((IabItem)itemIterator.next()).hasPrice = false;
      }

   }

   public final void endConnection() {
      this.billingClient.endConnection();
   }

   /**
    * Builds "response:<code> <NAME>" from the billing library's response code names; e.g. 7 gives
    * "response:7 ITEM_ALREADY_OWNED". 12 maps to NETWORK_ERROR and any other unlisted code maps to
    * UNKNOWN_ERROR. For code 1, it also calls noop on the app's property data.
    */
   private final String responseCodeName(BillingResult result) {
      int responseCode = result.getResponseCode();
      String prefix = "response:" + responseCode + " ";
      String codeName;
      switch(responseCode) {
      case -2:
         codeName = "FEATURE_NOT_SUPPORTED";
         break;
      case -1:
         codeName = "SERVICE_DISCONNECTED";
         break;
      case 0:
         codeName = "OK";
         break;
      case 1:
         codeName = "USER_CANCELED";
         break;
      case 2:
         codeName = "SERVICE_UNAVAILABLE";
         break;
      case 3:
         codeName = "BILLING_UNAVAILABLE";
         break;
      case 4:
         codeName = "ITEM_UNAVAILABLE";
         break;
      case 5:
         codeName = "DEVELOPER_ERROR";
         break;
      case 6:
         codeName = "ERROR";
         break;
      case 7:
         codeName = "ITEM_ALREADY_OWNED";
         break;
      case 8:
         codeName = "ITEM_NOT_OWNED";
         break;
      default:
         codeName = "UNKNOWN_ERROR";
         break;
      case 12:
         codeName = "NETWORK_ERROR";
      }

      String description = prefix + codeName;
      if(responseCode == 1) {
         App.getInstanceOrThrow().getPropertyData().noop();
      }

      return description;
   }

   /**
    * Requests product details for the whole catalog first, then asks the manager for existing
    * purchases.
    */
   private final void queryAllSkusInternal() {
      this.queryInAppSkus();
      this.billingClient.queryPurchases();
   }

   // Google Play order ids look like "GPA.1234-5678-...".
   private final boolean isInvalidOrderId(String orderId) {
      // A null id is treated as valid. Pattern.matches must match the whole string, so after
      // "GPA." there must be 10 to 100 digits or hyphens only; "GPA.1234-5678" has 9 and is
      // invalid, while "GPA.1234-5678-9" passes.
      if(orderId == null) {
         return false;
      } else {
         return !Pattern.matches("GPA\\.[0-9-]{10,100}", orderId);
      }
   }

   /**
    * Sends one analytics event; e.g. "ClickToBuy" gives the ordered map {Event=ClickToBuy,
    * Item=sku, ClickToBuyItem=sku}.
    */
   private final void trackIabEvent(String eventName, IabItem iabItem) {
      Map params = new LinkedHashMap();
      params.put("Event", eventName);
      String sku = iabItem.sku;
      params.put("Item", sku);
      String itemKey = eventName + "Item";
      sku = iabItem.sku;
      params.put(itemKey, sku);
      AnalyticsEvent.IAB_Event.track(params);
      this.log(eventName + params);
   }

   private final void log(String message) {
      CrashlyticsLogger.logger.log(LogLevel.INFO, "BillingController", message);
   }

   public abstract static class ProductCatalog {
      /**
       * All IabItem constants in declaration order; used to build the sku query and to reset
       * prices.
       */
      public static final EnumEntries allItems = EnumEntriesKt.enumEntries(IabItem.values());
   }

   /**
    * Sends every catalog sku in one "inapp" request, so non-consumable items are looked up with
    * the same billing type.
    */
   private final void queryInAppSkus() {
      ArrayList skuList = new ArrayList();
      Iterator itemIterator = ProductCatalog.allItems.iterator();

      while(itemIterator.hasNext()) {
         IabItem iabItem = (IabItem)itemIterator.next();
         String sku = iabItem.sku;
         skuList.add(sku);
      }

      this.queryProductDetails(skuList, "inapp");
   }
}
