/*
 * Single shared wrapper around a Play Billing client for the app's subscriptions. Screens call
 * startDataSourceConnections and endDataSourceConnections in pairs. The first start builds and
 * connects the client, and a successful setup queries sku details and owned purchases. Those
 * results, and any purchase reported to onPurchasesUpdated, update skuDetailsBySku and entitled,
 * which are published with postValue. launchBillingFlow looks up the store's SkuDetails by sku and
 * hands them to the client.
 */
package com.dralezo.flobber.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dralezo.flobber.billing.localdb.AugmentedSkuDetails
import com.dralezo.flobber.billing.localdb.EntitlementState
import com.dralezo.flobber.helper.Logger

/**
 * The app's subscriptions through Google Play Billing. The sku list and the entitlement come only
 * from the billing service: when Play is unavailable the list stays empty and the user is not
 * entitled.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null until the first start and again after the last end. The next start after that builds a
     * new client.
     */
    private var billingClient: BillingClient? = null

    /**
     * Number of started and not yet ended users; the client is closed when it drops to 0.
     */
    private var connections = 0

    /**
     * Keeps the store's order. Cleared and refilled on each successful sku query, so skus the
     * store no longer returns disappear.
     */
    private val skuDetailsBySku = LinkedHashMap<String, SkuDetails>()

    /**
     * The latest entitlement; publishSkuDetails also uses it to enable or disable every sku.
     */
    private var entitled = false

    private val entitlement = MutableLiveData(EntitlementState(false))
    private val skuDetailsList = MutableLiveData<List<AugmentedSkuDetails>>(emptyList())

    val entitlementLiveData: LiveData<EntitlementState>
        get() = entitlement

    val skuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>>
        get() = skuDetailsList

    fun startDataSourceConnections() {
        // The listener set here receives purchase results, including those from launchBillingFlow.
        connections++
        val client = billingClient ?: BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        // Only a DISCONNECTED client connects. A start while the client is connecting or connected
        // adds a user without opening a second connection.
        if (client.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            client.startConnection(this)
        }
    }

    fun endDataSourceConnections() {
        // The guard stops the count from going negative. Two starts then one end leave 1, and the
        // client stays open. The second end reaches 0 and closes it, as does an end with no start.
        if (connections > 0) {
            connections--
        }
        if (connections == 0) {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Both queries run only after a successful setup. On failure nothing is published, and the
        // previous values stay.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
        } else {
            Logger.logDebug(TAG, "billing setup: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    /**
     * The next startDataSourceConnections connects again.
     */
    override fun onBillingServiceDisconnected() {
        Logger.logDebug(TAG, "billing service disconnected")
    }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(SUBS_SKUS)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient?.querySkuDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && detailsList != null) {
                // Cleared only on success, so a failed query keeps the previous details.
                skuDetailsBySku.clear()
                for (details in detailsList) {
                    skuDetailsBySku[details.sku] = details
                }
                publishSkuDetails()
            } else {
                Logger.logDebug(TAG, "sku details: ${billingResult.responseCode} ${billingResult.debugMessage}")
            }
        }
    }

    private fun queryPurchases() {
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // This list holds every owned subscription, so an empty one turns the entitlement
                // off.
                processPurchases(purchases)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            // An OK result with a null list leaves everything unchanged.
            BillingClient.BillingResponseCode.OK -> purchases?.let { processPurchases(it) }
            // The owned subscription is read back with queryPurchases, so the entitlement gets
            // published.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryPurchases()
            else -> Logger.logDebug(TAG, "purchase: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    /**
     * Entitled while one of the app's subscriptions is in the PURCHASED state. Purchases not yet
     * acknowledged are acknowledged, or Play refunds them.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        // Pending and unrelated purchases are left out. A purchase counts when any of its skus is
        // one of SUBS_SKUS.
        val paid = purchases.filter {
            it.purchaseState == Purchase.PurchaseState.PURCHASED && it.skus.any { sku -> sku in SUBS_SKUS }
        }
        for (purchase in paid) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The acknowledgement result is only logged; the entitlement below does not wait
                // for it.
                billingClient?.acknowledgePurchase(params) { billingResult ->
                    Logger.logDebug(TAG, "acknowledge: ${billingResult.responseCode}")
                }
            }
        }
        entitled = paid.isNotEmpty()
        // postValue can be called from any thread; observers receive the latest value on the main
        // thread.
        entitlement.postValue(EntitlementState(entitled))
        publishSkuDetails()
    }

    private fun publishSkuDetails() {
        skuDetailsList.postValue(skuDetailsBySku.values.map {
            // enabled is the inverse of entitled: while the user is entitled, every listed sku
            // comes out disabled.
            AugmentedSkuDetails(!entitled, it.sku, it.title, it.description, it.price)
        })
    }

    /**
     * Does nothing unless the client is connected and the store has described the sku.
     */
    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        val client = billingClient
        // The augmented item does not carry the store's SkuDetails, so they are looked up here by
        // sku.
        val details = skuDetailsBySku[augmentedSkuDetails.sku]
        if (client == null || !client.isReady || details == null) {
            Logger.logDebug(TAG, "billing not ready for ${augmentedSkuDetails.sku}")
            return
        }
        val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
        // The outcome arrives later in onPurchasesUpdated.
        client.launchBillingFlow(activity, params)
    }

    companion object {
        private const val TAG = "BillingRepository"

        /**
         * The subscriptions the upgrade screen offers.
         */
        val SUBS_SKUS = listOf("gold_monthly", "gold_yearly")

        @Volatile
        private var instance: BillingRepository? = null

        /**
         * The application passed on the first call is kept for the whole process; later arguments
         * are ignored.
         */
        fun getInstance(application: Application): BillingRepository {
            return instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }
        }
    }
}
