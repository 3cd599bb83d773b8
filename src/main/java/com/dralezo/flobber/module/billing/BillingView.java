/*
 * Marker view contract for billing that adds nothing beyond BaseView.
 */
package com.dralezo.flobber.module.billing;

import com.eldevik.framework.base.BaseView;

public interface BillingView extends BaseView {


}
