/*
 * Presenter of the billing screen. It hands the BillingView to ApiPresenter, which also offers
 * addSubscriber for API requests.
 */
package com.dralezo.flobber.module.billing

import com.dralezo.flobber.base.APIClient
import com.eldevik.framework.base.ApiPresenter

/**
 * Purchases are launched through BillingViewModel in BillingActivity; startPurchase here starts no
 * billing flow.
 */
class BillingPresenterImpl(view: BillingView, apiClient: APIClient) :
    ApiPresenter<BillingView>(view), BillingPresenter {
    override fun startPurchase() {


    }


}
