/*
 * Transaction record parsed from JSON by key, so absent keys fall back rather than throw.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class TxnInfo(
    val code: String, val type: String, val amount: Double,
    val fee: Double, val total: Double, val state: String,
    val counterparty: String, val counterpartyRef: String, val date: String,
    val direction: String,
    val narrative: String
) {
    companion object {
        /**
         * Plain fields use optString, which gives an empty string when the key is absent;
         * direction instead falls back to "out".
         */
        fun from(o: JSONObject) = TxnInfo(
            o.optString("code"), o.optString("type"), o.optDouble("amount", 0.0),
            o.optDouble("fee", 0.0), o.optDouble("total", 0.0),
            o.optString("state"), jStr(o, "counterparty"),
            jStr(o, "counterparty_ref"), o.optString("date"),
            o.optString("direction", "out"), jStr(o, "narrative")
        )
    }
}
