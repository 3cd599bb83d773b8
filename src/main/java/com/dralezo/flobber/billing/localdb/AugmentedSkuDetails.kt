package com.dralezo.flobber.billing.localdb

/**
 * A subscription as the upgrade screen lists it: the store's sku details plus whether it can be
 * bought now (enabled is false while the user is already entitled).
 */
data class AugmentedSkuDetails(
    val enabled: Boolean,
    val sku: String,
    val title: String?,
    val description: String?,
    val price: String?
)
