/*
 * Maps one JSON object to an immutable bundle record; a missing id reads as 0 and a missing or
 * non-numeric price as 0.0.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class BundleItem(val id: Int, val category: String, val name: String, val detail: String, val validity: String, val price: Double) {
    companion object {
        fun from(o: JSONObject) = BundleItem(o.optInt("id"), jStr(o, "category"), jStr(o, "name"), jStr(o, "detail"),
            jStr(o, "validity"), o.optDouble("price", 0.0))
    }
}
