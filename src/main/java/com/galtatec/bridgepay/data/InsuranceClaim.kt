package com.galtatec.bridgepay.data

/**
 * Keeps the currency as its own field beside amountApproved, so an amount is only meaningful
 * together with that currency.
 */
data class InsuranceClaim(
    val id: Int,
    val name: String,
    val policy: String,
    val type: String,
    val state: String,
    val hospital: String,
    val nights: Int,
    val amountApproved: Double,
    val date: String,
    val rejectReason: String,
    val currency: String
)
