/*
 * One month's interest and total, parsed from JSON; missing or non-numeric figures become 0.0.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InvestPerfRow(
    val month: String,
    val interest: Double,
    val total: Double,
) {
    companion object {
        fun from(o: JSONObject) = InvestPerfRow(jStr(o, "month"), o.optDouble("interest", 0.0), o.optDouble("total", 0.0))
    }
}
