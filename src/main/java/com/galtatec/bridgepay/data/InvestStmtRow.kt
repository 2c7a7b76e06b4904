/*
 * One investment statement entry parsed from JSON; a missing amount becomes 0.0, and direction is
 * read with "in" passed as its fallback.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InvestStmtRow(
    val date: String,
    val type: String,
    val narrative: String,
    val amount: Double,
    val direction: String,
) {
    companion object {
        fun from(o: JSONObject) = InvestStmtRow(jStr(o, "date"), jStr(o, "type"), jStr(o, "narrative"),
            o.optDouble("amount", 0.0), jStr(o, "direction", "in"))
    }
}
