package com.galtatec.bridgepay.data

/**
 * Plain value holder; nothing here enforces minAmount not exceeding maxAmount.
 */
data class LoanProduct(
    val id: Int,
    val code: String,
    val name: String,
    val interestRate: Double,
    val interestMethod: String,
    val termCount: Int,
    val frequency: String,
    val minAmount: Double,
    val maxAmount: Double,
    val feePct: Double,
    val currency: String,
)
