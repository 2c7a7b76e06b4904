/*
 * Holds a pending charge's two references, its amount and its merchant.
 */
package com.galtatec.bridgepay.data

data class PendingCharge(val ref: String, val amount: Double, val reference: String, val merchant: String)
