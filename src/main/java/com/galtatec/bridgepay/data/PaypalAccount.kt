/*
 * Parses a PayPal account from JSON, keeping the USD balance, the rate and the KES balance as
 * separate fields; absent numbers become 0.0.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class PaypalAccount(
    val id: Int, val email: String, val linked: Boolean,
    val balanceUsd: Double, val usdRate: Double, val balanceKes: Double,
) {
    companion object {
        fun from(o: JSONObject) = PaypalAccount(o.optInt("id"), jStr(o, "email"), o.optBoolean("linked"),
            o.optDouble("balance_usd", 0.0), o.optDouble("usd_rate", 0.0), o.optDouble("balance_kes", 0.0))
    }
}
