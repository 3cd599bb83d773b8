/*
 * Binds AugmentedSkuDetails rows into subscription_card views for the billing list. The adapter
 * inflates one card per row and passes the item at each position to BillingViewHolder.bind. The
 * holder fills in the title, description and price, then recolours the card by the item's enabled
 * flag. Disabled items get the disabled background and text colours, and their row view is
 * disabled.
 */
package com.dralezo.flobber.module.billing

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.dralezo.flobber.R
import com.dralezo.flobber.billing.localdb.AugmentedSkuDetails
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder

class BillingAdapter : BaseAdapter<BillingAdapter.BillingViewHolder, AugmentedSkuDetails>() {

    override fun onBindViewHolder(billingViewHolder: BillingViewHolder, position: Int) {
        billingViewHolder.bind(getData(position));
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BillingViewHolder {
        val v: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.subscription_card, viewGroup, false);
        return BillingViewHolder(v);
    }


    class BillingViewHolder(itemView: View) : BaseViewHolder<AugmentedSkuDetails>(itemView) {


        /**
         * A null item leaves the recycled view showing whatever it last held.
         */
        override fun bind(skuDetails: AugmentedSkuDetails?) {
            skuDetails?.let {
                itemView?.let {

                    // Show only the part of the title before the "(" suffix
                    var title: String? = skuDetails.title;
                    title?.let {
                        // This cuts at the first "(". For the title "Gold Plan (Flobber)", indexOf
                        // gives 10, so substring(0, 10) leaves "Gold Plan " with its trailing
                        // space.
                        title = title?.substring(0, it.indexOf("("));
                    }
                    itemView?.findViewById<AppCompatTextView>(R.id.sku_title)?.text = title;
                    itemView?.findViewById<AppCompatTextView>(R.id.sku_description)?.text = skuDetails.description
                    itemView?.findViewById<AppCompatTextView>(R.id.sku_price)?.text = skuDetails.price
                    // The enabled state and the colours below are set on every bind, because
                    // ViewHolders are recycled between rows and would otherwise keep another
                    // item's state.
                    itemView.isEnabled = skuDetails.enabled;
                    applyColorScheme(skuDetails.enabled, itemView.resources);

                }
            }

        }

        /**
         * Both branches set all three text colours and the card background, so a recycled card
         * never keeps the other state's colours.
         */
        private fun applyColorScheme(enabled: Boolean, resources: Resources) {
            if (enabled) {
                itemView.findViewById<AppCompatTextView>(R.id.sku_title).setTextColor(resources.getColor(R.color.genericTextColor))
                itemView.findViewById<AppCompatTextView>(R.id.sku_description).setTextColor(resources.getColor(R.color.genericTextColor))
                itemView.findViewById<AppCompatTextView>(R.id.sku_price).setTextColor(resources.getColor(R.color.genericTextColor))
                itemView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(resources.getColor(R.color.cardBackgroundEnabledColor))

            } else {
                itemView.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(resources.getColor(R.color.cardBackgroundDisabledColor))
                // In the disabled state, one colour is looked up once and shared by all three text
                // views.
                var color = resources.getColor(R.color.cardTextColorDisabled)
                itemView.findViewById<AppCompatTextView>(R.id.sku_title).setTextColor(color)
                itemView.findViewById<AppCompatTextView>(R.id.sku_description).setTextColor(color)
                itemView.findViewById<AppCompatTextView>(R.id.sku_price).setTextColor(color)
            }
        }


    }
}
