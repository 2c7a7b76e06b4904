/*
 * Turns one JSON object that describes a destination country for international sends into a value
 * record, through the from factory.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

// ─── Send Internationally ────────────────────────────────────────────────
data class IntlCountry(
    val iso2: String,
    val name: String,
    val dial: String,
    val currency: String,
    val currencyName: String,
    val flag: String,
    val rate: Double,
    val mobile: Boolean,
    val bank: Boolean,
) {
    companion object {
        /**
         * rate falls back to 0.0 when its key is absent or not numeric, and mobile and bank read
         * false when their keys are missing.
         */
        fun from(o: JSONObject) = IntlCountry(jStr(o, "iso2"), jStr(o, "name"), jStr(o, "dial"), jStr(o, "currency"),
            jStr(o, "currency_name"), jStr(o, "flag"), o.optDouble("rate", 0.0), o.optBoolean("mobile"), o.optBoolean("bank"))
    }
}
