package com.galtatec.bridgepay.data

/**
 * Plain value holder describing an offered product: minimum deposit, lock days and rate.
 */
data class SavingsProduct(
    val code: String,
    val name: String,
    val kind: String,
    val interestRate: Double,
    val minDeposit: Double,
    val lockDays: Int
)
