/*
 * Parses portfolio totals and holdings from JSON, handing each array element to Holding.from.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class TradePortfolio(val value: Double, val cost: Double, val pnl: Double, val pnlPct: Double, val holdings: List<Holding>) {
    companion object {
        /**
         * A missing holdings array yields an empty list, and a!! runs only when the array has
         * elements.
         */
        fun from(o: JSONObject) = TradePortfolio(o.optDouble("value", 0.0), o.optDouble("cost", 0.0), o.optDouble("pnl", 0.0),
            o.optDouble("pnl_pct", 0.0), o.optJSONArray("holdings").let { a -> List(a?.length() ?: 0) { Holding.from(a!!.getJSONObject(it)) } })
    }
}
