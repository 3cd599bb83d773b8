/*
 * Opens the billing screen, lets its billing connection settle, and checks that both the inventory
 * list and the view model's offer list are empty. It then asks the view model to buy a made-up
 * offer and checks that no activity starts and the entitlement stays false. A fresh
 * BillingRepository for each test keeps an earlier state out.
 */
package com.dralezo.flobber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.dralezo.flobber.billing.BillingRepository;
import com.dralezo.flobber.billing.localdb.AugmentedSkuDetails;
import com.dralezo.flobber.module.billing.BillingActivity;
import com.dralezo.flobber.module.billing.viewmodel.BillingViewModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The upgrade screen lists what Play Billing offers (nothing without Play) and stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void freshRepository() throws Exception {
        // The repository singleton would keep an earlier test's App in this sandbox.
        Env.forget(BillingRepository.class);
    }

    @Test
    public void listsNoSubscriptionsAndBuyingLeavesTheUserUnpaid() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        BillingViewModel billing = new ViewModelProvider(activity).get(BillingViewModel.class);
        RecyclerView list = activity.findViewById(R.id.subs_inventory);
        // settle gives the billing client time to try connecting and report back, so the empty
        // list below is the settled result rather than the starting one.
        Env.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(billing.getSkuDetailsList().getValue().isEmpty());

        billing.launchBillingFlow(activity, new AugmentedSkuDetails(true, "gold_monthly", "Gold (Flobber)", "", ""));
        Env.settle();
        // getNextStartedActivity is null when nothing was launched, so no purchase screen opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(billing.getState().getValue().getEntitled());
    }
}
