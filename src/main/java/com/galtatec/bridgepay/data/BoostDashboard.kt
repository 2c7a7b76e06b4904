package com.galtatec.bridgepay.data

/** Bundle for the Boost dashboard. */
data class BoostDashboard(
    val currency: String,
    val savingsBalance: Double,
    val savingsAccountId: Int,
    val lock: BoostLock?,
    val loan: BoostLoan?,
    val activity: List<BoostActivity>,
)
