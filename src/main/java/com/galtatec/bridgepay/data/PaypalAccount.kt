package com.galtatec.bridgepay.data

/**
 * A PayPal account whose USD balance sits alongside a KES balance and the USD rate.
 */
data class PaypalAccount(
    val id: Int, val email: String, val linked: Boolean,
    val balanceUsd: Double, val usdRate: Double, val balanceKes: Double,
)
