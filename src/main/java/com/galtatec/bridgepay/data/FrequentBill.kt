/*
 * Bill payee record with paybill, account, count and color, built from a JSON object.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class FrequentBill(
    val name: String, val paybill: String, val account: String,
    val count: Int, val color: Int
) {
    companion object {
        /**
         * A missing count key parses as 0.
         */
        fun from(o: JSONObject) = FrequentBill(jStr(o, "name"), jStr(o, "paybill"), jStr(o, "account"), o.optInt("count"), jColor(o))
    }
}
