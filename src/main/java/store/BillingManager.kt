/*
 * Wraps one Play Billing client for the app: building the manager creates the client and starts
 * connecting on an IO coroutine, with the manager as both purchase and connection listener. Owned
 * purchases come in through queryPurchases, whose results go through the companion handlers into
 * processPurchases. There each purchase is checked, split by the listener's consumableSkus, and
 * then consumed or acknowledged. The replies come back through the companion handlers to
 * BillingUpdatesListener. Every billing call uses the lateinit client, which init assigns before
 * any other member can run.
 */
package store

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import com.talderix.firebase.CrashlyticsLogger
import logging.LogLevel

/**
 * [BillingManager] provides a light wrapper around the Google Play Billing Library.
 * It provides access to the BillingClient. Building one connects to Google Play.
 */
class BillingManager(
    private val context: Context,
    private val BASE_64_ENCODED_PUBLIC_KEY: String,
    private val billingUpdatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The callbacks here take the manager as c, so they can reach its private notify and process
     * methods from inside the client's callbacks.
     */
    companion object {
        private const val TAG = "BillingManager"

        /**
         * Runs for every acknowledge reply, whatever its response code; the listener must check
         * billingResult itself.
         */
        private fun onAcknowledgeResponse(
            c: BillingManager,
            purchase: Purchase,
            billingResult: BillingResult
        ) {
            c.notifyPendingPurchase(billingResult, purchase)
        }

        /**
         * Runs for every consume reply, whatever its response code; the listener gets the result
         * and the purchase.
         */
        private fun onConsumeResponse(
            c: BillingManager,
            purchase: Purchase,
            billingResult: BillingResult,
            purchaseToken: String
        ) {
            c.notifyPurchaseUpdate(billingResult, purchase)
        }


        /**
         * The [Logger] forwards messages with a log level to [AppLogger].
         */
        object Logger {
            /**
             * Each method returns whatever CrashlyticsLogger.log returns, with the level fixed by
             * the method.
             */
            fun debug(tag: String, message: String) =
                CrashlyticsLogger.log(LogLevel.DEBUG, tag, message)

            fun error(tag: String, message: String) =
                CrashlyticsLogger.log(LogLevel.ERROR, tag, message)

            fun warn(tag: String, message: String) =
                CrashlyticsLogger.log(LogLevel.WARN, tag, message)
        }

        // queryPurchasesAsync handler for INAPP
        private fun onInAppPurchasesResponse(
            c: BillingManager,
            result: BillingResult,
            purchaseList: List<Purchase>
        ) {
            // An OK reply with an empty list does nothing; a failed reply is only logged and never
            // reaches the listener.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseList.isNotEmpty()) {
                    c.processPurchases(purchaseList)
                }
            } else {
                Logger.error(TAG, result.debugMessage)
            }
        }

        // queryPurchasesAsync handler for SUBS
        private fun onSubsPurchasesResponse(
            c: BillingManager,
            result: BillingResult,
            purchaseList: List<Purchase>
        ) {
            // Same handling as for INAPP, so both product types go through the one
            // processPurchases path.
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseList.isNotEmpty()) {
                    c.processPurchases(purchaseList)
                }
            } else {
                Logger.error(TAG, result.debugMessage)
            }
        }
    }

    /**
     * Reading it before initializeBillingClient throws UninitializedPropertyAccessException; init
     * makes sure it is set first.
     */
    private lateinit var playStoreBillingClient: BillingClient

    init {
        startDataSourceConnections()
    }

    /**
     * Start a [BillingClient] connection to Google Play.
     */
    private fun connectToPlayBillingService() {
        // Each call builds its own scope, and the returned Deferred is dropped, so nothing waits
        // for the connection to be started.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).async {
            Logger.debug(TAG, "connectToPlayBillingService ${Thread.currentThread()}")
            // Skipping startConnection while the client is ready avoids starting a second
            // connection; the outcome arrives later in onBillingSetupFinished.
            if (!playStoreBillingClient.isReady) {
                playStoreBillingClient.startConnection(this@BillingManager)
            }
        }
    }

    /**
     * Notifies the listener of a consumed purchase.
     */
    private fun notifyPurchaseUpdate(billingResult: BillingResult, purchase: Purchase) {
        billingUpdatesListener.onConsumeFinished(billingResult, purchase)
    }

    /**
     * Notifies the listener of an acknowledged purchase.
     */
    private fun notifyPendingPurchase(billingResult: BillingResult, purchase: Purchase): Deferred<Unit> {
        // The listener runs on an IO thread, not the client's callback thread, and the callers
        // here do not await the Deferred.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO).async {
            billingUpdatesListener.onNonConsumableEntitlement(billingResult, purchase)
        }
    }

    /**
     * Send a ConsumeParams.
     * It will consume the purchase for further purchases.
     */
    private fun consumePurchases(list: List<Purchase>) {
        Logger.debug(TAG, "handleConsumablePurchasesAsync called")
        // Each purchase gets its own consumeAsync call, and each reply arrives on its own through
        // onConsumeResponse.
        list.forEach { purchase ->
            Logger.debug(TAG, "handleConsumablePurchasesAsync foreach it is $purchase")
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            playStoreBillingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                onConsumeResponse(this, purchase, billingResult, purchaseToken)
            }
        }
    }

    /**
     * Runs the command necessary to initialize the [BillingClient].
     */
    private fun initializeBillingClient() {
        // The application context is used, so the client does not hold on to an Activity;
        // setListener(this) sends purchase updates to onPurchasesUpdated.
        val builder = BillingClient.newBuilder(context.applicationContext)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener(this)
        // The client has to be assigned before connectToPlayBillingService, because that coroutine
        // reads it.
        playStoreBillingClient = builder.build()
        connectToPlayBillingService()
    }

    private fun isPurchaseValid(purchase: Purchase): Boolean {
        // A purchase is kept only when Security.verifyPurchase returns true for the key, the
        // original JSON and the signature.
        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature)
    }



    /**
     * Checks whether subscriptions are supported; reconnects if the service is disconnected.
     */
    private fun isSubscriptionSupported2(): Boolean {
        // Returns true only for an OK reply. A disconnected service starts a reconnect and returns
        // false, so subscriptions are skipped on that query.
        val billingResult = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.OK -> succeeded = true
            else -> Logger.warn(TAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}")
        }
        return succeeded
    }

    /**
     * Method to process the purchases.
     */
    private fun processPurchases(purchases: List<Purchase>): Deferred<Unit> =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).async {
            Logger.debug(TAG, "processPurchases called ${Thread.currentThread()}")
            // A set, so equal Purchase objects in one batch are handled once.
            val validPurchases = HashSet<Purchase>(purchases.size)
            purchases.also { newBatch ->
                Logger.debug(TAG, "processPurchases newBatch content $newBatch")
                newBatch.forEach { purchase ->
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            if (isPurchaseValid(purchase)) {
                                validPurchases.add(purchase)
                            }
                        }
                        Purchase.PurchaseState.PENDING -> {
                            Logger.debug(
                                TAG, "Received a pending purchase of products: ${purchase.products}"
                            )
                            // let the listener handle pending purchases
                            billingUpdatesListener.onPurchasePending(purchase)
                        }
                    }
                }
                // Example: with consumableSkus {"coin"}, purchases for ["coin"] and ["premium"]
                // split into consumables [coin] and nonConsumables [premium].
                val (consumables, nonConsumables) = validPurchases.partition {
//  products は一つの Purchase に複数 product 設定することが可能となっている。そのような運用はしないとし、 products は一つだけ設定されているとする。
                    billingUpdatesListener.consumableSkus.contains(it.products.first())
                }
                Logger.debug(TAG, "processPurchases consumables content $consumables")
                Logger.debug(TAG, "processPurchases non-consumables content $nonConsumables")
                // Both calls only send requests and return at once; their replies come later
                // through the companion callbacks.
                consumePurchases(consumables)
                acknowledgePurchases(nonConsumables)
                // consumable と nonConsumable が混ざっていないかをチェック
                var t1 = true
                // Checks every product, not just the first one used to split. A purchase for
                // ["coin", "premium"] goes into consumables, then "premium" is logged and t1
                // becomes false.
                consumables.forEach { c ->
                    c.products.forEach {
                        if (!billingUpdatesListener.consumableSkus.contains(it)) {
                            Logger.error(TAG, "nonConsumable is mixed in consumable :$it ${c.products}")
                            t1 = false
                        }
                    }
                }
                var t2 = true
                nonConsumables.forEach { c ->
                    c.products.forEach {
                        if (billingUpdatesListener.consumableSkus.contains(it)) {
                            Logger.error(TAG, "consumable is mixed in nonConsumable :$it ${c.products}")
                            t2 = false
                        }
                    }
                }
                // At most one exception is recorded per list, however many products did not match.
                if (!t1) {
                    CrashlyticsLogger.logException(IllegalStateException("nonConsumable is mixed in consumable. consumable:$consumables"))
                }
                if (!t2) {
                    CrashlyticsLogger.logException(IllegalStateException("consumable is mixed in nonConsumable. nonConsumable:$nonConsumables"))
                }
            }

        }

    /**
     * Acknowledges the given non-consumable purchases with
     * [BillingClient.acknowledgePurchase].
     */
    private fun acknowledgePurchases(list: List<Purchase>) =
        list.forEach { purchase ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // The reply for each purchase goes to onAcknowledgeResponse, which hands it to the
            // listener on an IO coroutine.
            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                onAcknowledgeResponse(this, purchase, billingResult)
            }
        }

    /**
     * Queries the in-app purchases and, if supported, the subscriptions, and processes
     * the results.
     */
    fun queryPurchases() {
        // Runs on IO because isSubscriptionSupported2 makes a blocking isFeatureSupported call on
        // the client.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).async {
            val prevTime = System.nanoTime()
            Logger.debug(TAG, "queryPurchasesAsync called ${Thread.currentThread()}")
            // The INAPP results go to onInAppPurchasesResponse, separately from the SUBS results.
            playStoreBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build()
            ) { result, purchaseList ->
                onInAppPurchasesResponse(this@BillingManager, result, purchaseList)
            }

            // Subscriptions are queried as well when they are supported.
            if (isSubscriptionSupported2()) {
                playStoreBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.SUBS)
                        .build()
                ) { result, purchaseList ->
                    onSubsPurchasesResponse(this@BillingManager, result, purchaseList)
                }
            }
            // Only measures how long it took to send the requests, since the replies come later.
            // Integer division turns nanoseconds into whole milliseconds, e.g. 3,700,000 ns → 3
            // ms.
            val timeDiff = (System.nanoTime() - prevTime) / 1000000

            Logger.debug(TAG, "queryPurchasesAsync END: ${timeDiff}ms")
        }
    }

    /**
     * Sets up the [BillingClient] and connects to the Google Play Billing System.
     */
    fun startDataSourceConnections() {
        Logger.debug(TAG, "startDataSourceConnections")
        initializeBillingClient()
    }

    /**
     * Calls the billing client functions to query ProductDetails for the given products.
     */
    fun queryProductDetailsAsync(
        productType: String, listOfProducts: List<String>,
        productDetailsResponseListener: ProductDetailsResponseListener
    ) {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        // Every requested ID gets the same productType, so mixing INAPP and SUBS needs two calls.
        listOfProducts.forEach { product ->
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(productType)
                    .build()
            )
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
        val currentThread = Thread.currentThread()
        Logger.debug(TAG, "queryProductDetailsAsync $listOfProducts $currentThread")
        // The caller's listener gets the result directly; this class does not keep or check the
        // product details.
        playStoreBillingClient.queryProductDetailsAsync(params.build(), productDetailsResponseListener)
    }

    /**
     * The purchase list is not read on any branch. Purchases reach processPurchases only through
     * queryPurchases.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: MutableList<Purchase>?
    ) {
        Logger.debug(TAG, "onPurchasesUpdated code:${billingResult.responseCode} ${billingResult.debugMessage}")
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Logger.debug(TAG, "onPurchasesUpdated BillingResponseCode.OK. queryPurchaseAsync will be called onResume")
            }
            // Both this code and ITEM_ALREADY_OWNED avoid onPurchaseError; the owned item is
            // fetched again through queryPurchases.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            // The item is already owned, so its purchase is queried again instead of being
            // reported as a failure.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.debug(TAG, "onPurchasesUpdated ITEM_ALREADY_OWNED call queryPurchasesAsync()")
                queryPurchases()
            }
            else -> {
                // Every other code, such as a user cancel, goes to the listener unchanged.
                billingUpdatesListener.onPurchasesUpdateFailure(billingResult)
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Forwarded for every response code, so the listener must check whether setup worked
        // before querying.
        billingUpdatesListener.onBillingClientSetupFinished(billingResult)
    }


    /**
     * Reconnects when the connection to Google Play is lost.
     */
    override fun onBillingServiceDisconnected() {
        Logger.debug(TAG, "onBillingServiceDisconnected")
        // Reconnects right away, with no delay or retry limit beyond the isReady check in
        // connectToPlayBillingService.
        connectToPlayBillingService()
    }

    fun endConnection() {
        // After this, calls to the same client do not reach Google Play until a connection is made
        // again.
        playStoreBillingClient.endConnection()
        Logger.debug(TAG, "endConnection")
    }

    /**
     * Ends the connection and connects again, so that product details and purchases are queried
     * anew once setup finishes.
     */
    fun reset() {
        // The connection is ended first, so the isReady check in connectToPlayBillingService fails
        // and startConnection is called again.
        endConnection()
        connectToPlayBillingService()
    }

    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails) {
        // Only one product is bought per flow; no offer token is set on the params.
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // Launch the billing flow
        val r = playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
        Logger.debug(TAG, "launchBillingFlow($productDetails) -> $r")
    }


}
