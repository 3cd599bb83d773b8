/*
 * Presenter contract for billing whose single added action is startPurchase.
 */
package com.dralezo.flobber.module.billing;

import com.eldevik.framework.base.BasePresenter;

public interface BillingPresenter extends BasePresenter {

    void startPurchase();


}
