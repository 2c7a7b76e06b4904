package com.galtatec.bridgepay.data

/** The wallet's Boost loan state. */
data class BoostLoan(
    val hasActive: Boolean,
    val loanId: Int,
    val outstanding: Double,
    val limit: Double,
    val available: Double,
    val dueDate: String?,
    val productCode: String,
    val minAmount: Double,
    val maxAmount: Double,
)
