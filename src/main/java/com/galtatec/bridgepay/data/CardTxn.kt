/*
 * Builds a card transaction record from one JSON object; a missing amount reads as 0.0, and
 * direction is read with "out" passed to jStr.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class CardTxn(val code: String, val amount: Double, val narrative: String, val date: String, val direction: String) {
    companion object {
        fun from(o: JSONObject) = CardTxn(jStr(o, "code"), o.optDouble("amount", 0.0), jStr(o, "narrative"), jStr(o, "date"),
            jStr(o, "direction", "out"))
    }
}
