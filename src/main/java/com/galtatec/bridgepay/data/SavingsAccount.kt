package com.galtatec.bridgepay.data

/**
 * Plain value holder; lockUntil is null when the account carries no lock date.
 */
data class SavingsAccount(
    val id: Int,
    val product: String,
    val kind: String,
    val balance: Double,
    val interestRate: Double,
    val lockUntil: String?,
    val currency: String
)
