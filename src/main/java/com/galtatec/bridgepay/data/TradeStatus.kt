package com.galtatec.bridgepay.data

/**
 * Only the last six fields have defaults. Callers must always supply the market and portfolio
 * figures, while a status built without them reports available with test mode and not live.
 */
data class TradeStatus(
    val optedIn: Boolean,
    val marketOpen: Boolean,
    val portfolioValue: Double,
    val portfolioCost: Double,
    val pnl: Double,
    val pnlPct: Double,
    val holdingsCount: Int,
    val watchlistCount: Int,
    val pendingOrders: Int,
    val currency: String,
    val available: Boolean = true,
    val exchange: String = "",
    val message: String = "",
    val mode: String = "test",
    val isLive: Boolean = false,
    val marketStatus: String = ""
)
