package com.galtatec.bridgepay.data

/**
 * The customer's points: current balance, lifetime totals, the earn and
 * redeem rules, and the cash value of the balance.
 */
data class PointsStatus(
    val balance: Int,
    val lifetimeEarned: Int,   // earned, all time
    val lifetimeRedeemed: Int, // spent, all time
    val earnPerKes: Double,    // earn rule: points per KES
    val kesPerPoint: Double,   // redeem rule: KES value per point
    val cashValue: Double,
    val currency: String
)
