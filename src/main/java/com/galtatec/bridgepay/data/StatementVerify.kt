/*
 * Reads a statement check result from JSON with plain opt getters, so an absent valid flag means
 * false.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class StatementVerify(val valid: Boolean, val message: String, val mobile: String, val period: String, val totalIn: Double, val totalOut: Double) {
    companion object {
        /**
         * Missing totals become 0.0 and missing text fields become empty strings.
         */
        fun from(o: JSONObject) = StatementVerify(
            o.optBoolean("valid"), o.optString("message"), o.optString("mobile"), o.optString("period"),
            o.optDouble("total_in", 0.0), o.optDouble("total_out", 0.0),
        )
    }
}
