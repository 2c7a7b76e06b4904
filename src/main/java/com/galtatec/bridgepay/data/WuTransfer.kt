/*
 * Builds a WuTransfer from one JSON object, reading its text fields through jStr.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class WuTransfer(
    val id: Int,
    val mtcn: String,
    val sender: String,
    val origin: String,
    val amountKes: Double,
    val state: String,
) {
    companion object {
        /**
         * A missing id gives 0 and a missing amount_kes gives 0.0.
         */
        fun from(o: JSONObject) = WuTransfer(o.optInt("id"), jStr(o, "mtcn"), jStr(o, "sender"), jStr(o, "origin"),
            o.optDouble("amount_kes", 0.0), jStr(o, "state"))
    }
}
