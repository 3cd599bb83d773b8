package com.dralezo.flobber.billing.localdb

/**
 * Whether the user holds an active, paid subscription.
 */
data class EntitlementState(val entitled: Boolean)
