/*
 * Builds one trade order from JSON; quantity, price and total are each read as given, so total is
 * not recomputed from the other two.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class TradeOrder(val id: Int, val name: String, val ticker: String, val side: String, val quantity: Double, val price: Double, val total: Double, val state: String, val date: String) {
    companion object {
        /**
         * A missing id reads as 0.
         */
        fun from(o: JSONObject) = TradeOrder(o.optInt("id"), jStr(o, "name"), jStr(o, "ticker"), jStr(o, "side"),
            o.optDouble("quantity", 0.0), o.optDouble("price", 0.0), o.optDouble("total", 0.0), jStr(o, "state"), jStr(o, "date"))
    }
}
