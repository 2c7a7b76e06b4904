package com.galtatec.bridgepay.data

import org.json.JSONObject

/** The wallet's Boost loan state. */
data class BoostLoan(
    val hasActive: Boolean,
    val loanId: Int,
    val outstanding: Double,
    val limit: Double,
    val available: Double,
    val dueDate: String?,
    val productCode: String,
    val minAmount: Double,
    val maxAmount: Double,
) {
    companion object {
        fun from(o: JSONObject) = BoostLoan(o.optBoolean("has_active"), o.optInt("loan_id"), o.optDouble("outstanding", 0.0),
            o.optDouble("limit", 0.0), o.optDouble("available", 0.0), o.jStr("due_date").ifEmpty { null },
            o.jStr("product_code"), o.optDouble("min_amount", 0.0), o.optDouble("max_amount", 0.0))
    }
}
