/*
 * Parses one category total from JSON; absent fields give an empty name and 0.0.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class SpendCategory(val category: String, val amount: Double) {
    companion object {
        fun from(o: JSONObject) = SpendCategory(o.optString("category"), o.optDouble("amount", 0.0))
    }
}
