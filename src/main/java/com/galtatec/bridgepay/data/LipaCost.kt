/*
 * Holds one named cost with an amount, a fee and a total, built from a JSON object by from; any
 * missing or non-numeric number there becomes 0.0.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class LipaCost(
    val name: String,
    val kindLabel: String,
    val shortCode: String,
    val amount: Double,
    val fee: Double,
    val total: Double,
) {
    companion object {
        fun from(o: JSONObject) = LipaCost(jStr(o, "name"), jStr(o, "kind_label"), jStr(o, "short_code"),
            o.optDouble("amount", 0.0), o.optDouble("fee", 0.0), o.optDouble("total", 0.0))
    }
}
