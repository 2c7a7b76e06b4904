package com.galtatec.bridgepay.data

import org.json.JSONObject

/** Boost line state for one wallet. */
data class BoostStatus(
    val enrolled: Boolean,
    val limit: Double,
    val outstanding: Double,
    val available: Double,
    val dueAmount: Double,
    val dueDate: String?,
    val drawnSince: String?,
    val dailyFeeRate: Double,
    val termDays: Int,
    val minLimit: Double,
    val maxLimit: Double,
    val lastRefresh: String?,
    val canRefresh: Boolean,
    val repaidCycles: Int,
    val currency: String,
) {
    companion object {
        fun from(o: JSONObject) = BoostStatus(o.optBoolean("enrolled"), o.optDouble("limit", 0.0), o.optDouble("outstanding", 0.0),
            o.optDouble("available", 0.0), o.optDouble("due_amount", 0.0), o.jStr("due_date").ifEmpty { null },
            o.jStr("drawn_since").ifEmpty { null }, o.optDouble("daily_fee_rate", 0.0), o.optInt("term_days"),
            o.optDouble("min_limit", 0.0), o.optDouble("max_limit", 0.0), o.jStr("last_refresh").ifEmpty { null },
            o.optBoolean("can_refresh"), o.optInt("repaid_cycles"), o.jStr("currency", "KES"))
    }
}
