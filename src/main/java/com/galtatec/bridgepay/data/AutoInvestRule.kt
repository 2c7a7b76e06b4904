/*
 * Holds an agent's auto-invest settings and converts them to and from the server's JSON, where
 * toJson and from use the same snake_case keys so a rule survives a round trip.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * The agent's own auto-invest rule.
 */
data class AutoInvestRule(
    val enabled: Boolean,
    val mode: String,
    val amount: Double,
    val percent: Double,
    val onSend: Boolean,
    val onPaybill: Boolean,
    val onBuygoods: Boolean,
    val dailyCap: Int
) {
    /** The JSON form the server takes, with the keys [from] reads. */
    fun toJson(): JSONObject = JSONObject().put("enabled", enabled).put("mode", mode).put("amount", amount)
        .put("percent", percent).put("on_send", onSend).put("on_paybill", onPaybill).put("on_buygoods", onBuygoods)
        .put("daily_cap", dailyCap)

    companion object {
        // Each missing key falls back on its own: enabled and the three trigger flags become true,
        // mode becomes fixed, and amount, percent and dailyCap become 0, so an empty object yields
        // an enabled rule, unlike default(), which is disabled with 100 and 5.
        fun from(o: JSONObject) = AutoInvestRule(
            enabled = o.optBoolean("enabled", true),
            mode = o.optString("mode", "fixed"),
            amount = o.optDouble("amount", 0.0),
            percent = o.optDouble("percent", 0.0),
            onSend = o.optBoolean("on_send", true),
            onPaybill = o.optBoolean("on_paybill", true),
            onBuygoods = o.optBoolean("on_buygoods", true),
            dailyCap = o.optInt("daily_cap", 0)
        )

        /** Default rule — starts OFF, the safe default. */
        fun default() = AutoInvestRule(
            enabled = false, mode = "fixed", amount = 100.0, percent = 5.0,
            onSend = true, onPaybill = true, onBuygoods = true, dailyCap = 0
        )
    }
}
