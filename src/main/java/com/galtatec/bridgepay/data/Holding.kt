/*
 * Holds one portfolio position built from a JSON object by from, which maps snake_case keys such
 * as avg_cost and pnl_pct onto fields.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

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
) {
    companion object {
        /**
         * Each numeric field falls back to 0 when absent or not a number; value, cost and pnl are
         * taken as given, not computed from quantity and price.
         */
        fun from(o: JSONObject) = Holding(o.optInt("id"), jStr(o, "ticker"), jStr(o, "name"), o.optDouble("quantity", 0.0),
            o.optDouble("avg_cost", 0.0), o.optDouble("price", 0.0), o.optDouble("value", 0.0), o.optDouble("cost", 0.0),
            o.optDouble("pnl", 0.0), o.optDouble("pnl_pct", 0.0), jColor(o))
    }
}
