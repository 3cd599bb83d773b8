/*
 * Shows the purchasable SKUs in a list and starts a billing flow when one is tapped.
 * BillingViewModel's skuDetailsList LiveData feeds BillingAdapter through the RecyclerManager.
 * Each tap sends the tapped row's AugmentedSkuDetails back to the view model's launchBillingFlow.
 * A tips dialog is driven by a "prompt" boolean in a preferences store named "BillingActivity". It
 * reappears on resume until the user presses its positive button, and any toolbar menu item also
 * opens it.
 */
package com.dralezo.flobber.module.billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.billing.localdb.AugmentedSkuDetails
import com.dralezo.flobber.helper.DeviceInfo
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.billing.viewmodel.BillingViewModel
import com.eldevik.framework.BaseApplication
import com.eldevik.framework.utils.SharedPreferencesUtil
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager

class BillingActivity : BaseActivity(), BillingView {
    lateinit var presenter: BillingPresenter
    private lateinit var recyclerManager: RecyclerManager
    private lateinit var sharedPreferencesUtil: SharedPreferencesUtil
    private lateinit var billingViewModel: BillingViewModel

    override fun onEnd() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        ToolbarUtil.setupNavigation(this, findViewById(R.id.toolbar_layout), true)
        // Every menu item opens the tips dialog, and returning true marks the click as handled.
        findViewById<Toolbar>(R.id.toolbar_layout).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                showPromptDialog()
                return true
            }
        })
        showNoticeIfNeeded();
        val billingAdapter = BillingAdapter()
        recyclerManager = RecyclerManager(findViewById(R.id.subs_inventory))
        setupRecycler(recyclerManager, billingAdapter)
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        // The observer follows this activity's lifecycle. A null list is ignored; otherwise the
        // adapter's data is replaced wholesale and the whole list is redrawn.
        billingViewModel.skuDetailsList.observe(this, Observer { skuDetails ->
            skuDetails?.let {
                billingAdapter.dataList = skuDetails
                recyclerManager.notifyDataSetChanged()
            }
        })
        recyclerManager.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView?, i: Int, view: View) {
                // The position i indexes the adapter's current dataList, so the item passed on
                // comes from the latest skuDetailsList emission.
                startPurchase(view, billingAdapter.getData(i))
            }
        })
        presenter.startPurchase()
        // This must be set in onCreate, because onResume and the dialog's positive button both use
        // this lateinit store afterwards.
        sharedPreferencesUtil = SharedPreferencesUtil(BaseApplication.getInstance(), "BillingActivity")
    }

    override fun onDestroy() {
        presenter.onDetachView()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A stored true suppresses the dialog and false shows it; if the lookup returns null,
        // nothing is shown.
        val prompt = sharedPreferencesUtil.getBoolean("prompt")

        prompt?.let {
            if (!it) {
                showPromptDialog()
            }
        }

    }


    private fun setupRecycler(
        recyclerManager: RecyclerManager,
        billingAdapter: BillingAdapter
    ) {
        recyclerManager.setAdapter(billingAdapter)
        recyclerManager.setLayoutManager(LinearLayoutManager(this))
    }

    private fun showNoticeIfNeeded() {
        // Any nonzero status reported by DeviceInfo triggers the long toast; zero shows nothing.
        if (DeviceInfo.getInstance().getPlayServicesStatus() != 0) {
            Toast.makeText(application, application.getString(R.string.upgrade_play_server), Toast.LENGTH_LONG).show()
        }
    }

    private fun startPurchase(view: View, skuDetails: AugmentedSkuDetails) {
        billingViewModel.launchBillingFlow(this, skuDetails);
        Log.d("BillingActivity", "starting purchase flow for SkuDetail:\n $skuDetails");
    }

    private fun showPromptDialog() {
        // Only the positive button records the flag, so dismissing the dialog any other way lets
        // it appear again on the next resume.
        AlertDialog.Builder(this).setMessage(R.string.prompt).setTitle(R.string.tips)
                .setPositiveButton(R.string.understand) { p0, p1 ->
                    sharedPreferencesUtil.putBoolean("prompt", true)
                }
                .create().show()
    }

    companion object Launcher {
        fun launch(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity Context,
            // such as the application context.
            context.startActivity(Intent(context, BillingActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
