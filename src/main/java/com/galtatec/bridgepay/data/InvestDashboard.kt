package com.galtatec.bridgepay.data

/**
 * Snapshot of one investment account: balance, recent interest, performance rows, locked products
 * and the autoinvest setting.
 */
data class InvestDashboard(
    val accountId: Int,
    val balance: Double,
    val currency: String,
    val interestYesterday: Double,
    val netRate: Double,
    val period: String,
    val performance: List<InvestPerfRow>,
    val locks: List<InvestLock>,
    val autoinvestOn: Boolean,
    val profile: InvestProfile,
)
