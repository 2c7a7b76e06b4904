package com.galtatec.bridgepay.data

import org.json.JSONObject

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
) {
    companion object {
        fun from(o: JSONObject) = PointsStatus(o.optInt("balance"), o.optInt("lifetime_earned"), o.optInt("lifetime_redeemed"),
            o.optDouble("earn_per_kes", 0.0), o.optDouble("kes_per_point", 0.0), o.optDouble("cash_value", 0.0),
            o.jStr("currency", "KES"))
    }
}
