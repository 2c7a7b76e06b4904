package com.galtatec.bridgepay.data

/**
 * Pnl and pnlPct are stored side by side, so nothing here keeps them consistent with value and
 * cost.
 */
data class TradePortfolio(val value: Double, val cost: Double, val pnl: Double, val pnlPct: Double, val holdings: List<Holding>)
