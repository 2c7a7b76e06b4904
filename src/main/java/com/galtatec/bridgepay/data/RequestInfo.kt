package com.galtatec.bridgepay.data

import org.json.JSONObject

/** A money request with its direction, counterparty and state. */
data class RequestInfo(
    val id: Int, val direction: String, val amount: Double,
    val counterparty: String, val narrative: String, val state: String
) {
    companion object {
        fun from(o: JSONObject) = RequestInfo(
            o.optInt("id"), o.optString("direction"), o.optDouble("amount", 0.0),
            o.optString("counterparty"), o.optString("narrative"), o.optString("state"),
        )
    }
}
