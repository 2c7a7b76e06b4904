/*
 * Snapshot of a trading account's state, built from a JSON object by the companion factory, which
 * gives every field a fallback so missing keys still yield a full object.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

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
) {
    companion object {
        /**
         * Arguments are positional in constructor order; missing numbers become 0 and missing
         * flags false, except available, which defaults to true.
         */
        fun from(o: JSONObject) = TradeStatus(o.optBoolean("opted_in"), o.optBoolean("market_open"),
            o.optDouble("portfolio_value", 0.0), o.optDouble("portfolio_cost", 0.0), o.optDouble("pnl", 0.0),
            o.optDouble("pnl_pct", 0.0), o.optInt("holdings_count"), o.optInt("watchlist_count"), o.optInt("pending_orders"),
            jStr(o, "currency", "KES"), o.optBoolean("available", true), jStr(o, "exchange"), jStr(o, "message"),
            jStr(o, "mode", "test"), o.optBoolean("is_live"), jStr(o, "market_status"))
    }
}
