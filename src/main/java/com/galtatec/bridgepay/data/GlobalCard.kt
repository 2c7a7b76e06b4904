/*
 * Holds one card record built from a JSON object by the companion's from factory, which reads each
 * field by its snake_case key.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class GlobalCard(
    val id: Int,
    val brand: String,
    val pan: String,
    val cvv: String,
    val expiry: String,
    val balanceUsd: Double,
    val usdRate: Double,
    val state: String,
    val overdraft: Boolean,
    val balanceKes: Double,
    val theme: String = "emerald",
    val layout: String = "classic",
    val image: String = ""
) {
    companion object {
        /**
         * Missing or non-numeric balances and rate become 0.0, a missing id 0 and a missing
         * overdraft false; theme and layout are read with the same fallbacks as the constructor
         * defaults.
         */
        fun from(o: JSONObject) = GlobalCard(o.optInt("id"), jStr(o, "brand"), jStr(o, "pan"), jStr(o, "cvv"), jStr(o, "expiry"),
            o.optDouble("balance_usd", 0.0), o.optDouble("usd_rate", 0.0), jStr(o, "state"), o.optBoolean("overdraft"),
            o.optDouble("balance_kes", 0.0), jStr(o, "theme", "emerald"), jStr(o, "layout", "classic"), jStr(o, "image"))
    }
}
