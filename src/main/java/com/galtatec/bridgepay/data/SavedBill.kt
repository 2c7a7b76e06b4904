/*
 * Holds a saved bill entry and maps it from a JSON object's snake_case keys.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class SavedBill(
    val id: Int,
    val name: String,
    val paybill: String,
    val account: String,
    val amount: Double,
    val billerName: String,
    val color: Int
) {
    companion object {
        /**
         * A missing id gives 0 and a missing amount gives 0.0; color goes through jColor, so it
         * may arrive as hex text or as a number.
         */
        fun from(o: JSONObject) = SavedBill(o.optInt("id"), jStr(o, "name"), jStr(o, "paybill"), jStr(o, "account"),
            o.optDouble("amount", 0.0), jStr(o, "biller_name"), jColor(o))
    }
}
