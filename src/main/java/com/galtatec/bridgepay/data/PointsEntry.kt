package com.galtatec.bridgepay.data

import org.json.JSONObject

/** One row of the points ledger. */
data class PointsEntry(
    val id: Int,
    val kind: String,
    val label: String,
    val points: Int,
    val direction: String,
    val date: String
) {
    companion object {
        fun from(o: JSONObject) = PointsEntry(o.optInt("id"), o.jStr("kind"), o.jStr("label"), o.optInt("points"), o.jStr("direction"),
            o.jStr("date"))
    }
}
