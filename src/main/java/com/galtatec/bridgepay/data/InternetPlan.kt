/*
 * Builds an immutable internet plan record from one JSON object through the from factory.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InternetPlan(
    val id: Int,
    val category: String,
    val name: String,
    val speed: String,
    val price: Double,
    val period: String,
    val description: String,
    val routerIncluded: Boolean,
) {
    companion object {
        /**
         * A missing or non-numeric id reads as 0, price falls back to 0.0, and a missing
         * router_included reads as false.
         */
        fun from(o: JSONObject) = InternetPlan(o.optInt("id"), jStr(o, "category"), jStr(o, "name"), jStr(o, "speed"),
            o.optDouble("price", 0.0), jStr(o, "period"), jStr(o, "description"), o.optBoolean("router_included"))
    }
}
