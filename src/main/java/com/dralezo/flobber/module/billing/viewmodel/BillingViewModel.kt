/*
 * Exposes the billing repository's entitlement state and SKU detail list to the UI as LiveData,
 * and passes purchase requests on to it. The repository's data source connections are opened in
 * init, before its LiveData fields are read, and are closed again in onCleared when the ViewModel
 * is discarded.
 */
package com.dralezo.flobber.module.billing.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dralezo.flobber.billing.BillingRepository
import com.dralezo.flobber.billing.localdb.AugmentedSkuDetails
import com.dralezo.flobber.billing.localdb.EntitlementState
import com.dralezo.flobber.helper.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "BillingViewModel"

    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private val repository = BillingRepository.getInstance(application)

    val state: LiveData<EntitlementState>
    val skuDetailsList: LiveData<List<AugmentedSkuDetails>>

    init {
        // Paired with endDataSourceConnections in onCleared, so each ViewModel instance holds the
        // connections for its own lifetime.
        repository.startDataSourceConnections()
        state = repository.entitlementLiveData
        skuDetailsList = repository.skuDetailsListLiveData
    }

    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        repository.launchBillingFlow(activity, augmentedSkuDetails)
    }

    override fun onCleared() {
        super.onCleared()
        Logger.logVerbose(tag, "onCleared")
        repository.endDataSourceConnections()
        scope.coroutineContext.cancel()
    }
}
