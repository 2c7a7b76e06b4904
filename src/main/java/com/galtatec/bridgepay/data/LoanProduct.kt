/*
 * Describes a loan product's pricing, term and amount limits, parsed from a JSON object by from.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class LoanProduct(
    val id: Int,
    val code: String,
    val name: String,
    val interestRate: Double,
    val interestMethod: String,
    val termCount: Int,
    val frequency: String,
    val minAmount: Double,
    val maxAmount: Double,
    val feePct: Double,
    val currency: String,
) {
    companion object {
        /**
         * Arguments are positional, so their order must follow the constructor. Absent fields
         * default to interest method "flat", one term, frequency "month", currency "KES", and 0 or
         * 0.0 elsewhere.
         */
        fun from(o: JSONObject) = LoanProduct(
            o.optInt("id"), o.jStr("code"), o.jStr("name"), o.optDouble("interest_rate", 0.0),
            o.jStr("interest_method", "flat"), o.optInt("term_count", 1), o.jStr("frequency", "month"),
            o.optDouble("min_amount", 0.0), o.optDouble("max_amount", 0.0), o.optDouble("fee_pct", 0.0),
            o.jStr("currency", "KES"),
        )
    }
}
