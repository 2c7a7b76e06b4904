package com.galtatec.bridgepay.data

/**
 * Stores value, cost, pnl and pnlPct next to the quantity, average cost and price they could be
 * derived from. Nothing here keeps them consistent.
 */
data class Holding(
    val id: Int,
    val ticker: String,
    val name: String,
    val quantity: Double,
    val avgCost: Double,
    val price: Double,
    val value: Double,
    val cost: Double,
    val pnl: Double,
    val pnlPct: Double,
    val color: Int
)
