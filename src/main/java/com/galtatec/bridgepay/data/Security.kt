/*
 * Models a listed security and parses it from JSON, sharing the jColor helper that turns a color
 * given as hex text or as an ARGB number into a packed Int.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class Security(
    val id: Int,
    val ticker: String,
    val name: String,
    val sector: String,
    val price: Double,
    val prevClose: Double,
    val changePct: Double,
    val volume: Double,
    val turnover: Double,
    val color: Int,
    val watched: Boolean = false
) {
    companion object {
        /**
         * watched reads false when the key is absent, which matches the constructor default.
         */
        fun from(o: JSONObject) = Security(o.optInt("id"), jStr(o, "ticker"), jStr(o, "name"), jStr(o, "sector"),
            o.optDouble("price", 0.0), o.optDouble("prev_close", 0.0), o.optDouble("change_pct", 0.0),
            o.optDouble("volume", 0.0), o.optDouble("turnover", 0.0), jColor(o), o.optBoolean("watched"))
    }
}

/** A `color` field: "#RRGGBB" (opaque) or "#AARRGGBB", or an ARGB number; 0 when absent. */
internal fun jColor(o: JSONObject, key: String = "color"): Int {
    // Stripping '#' lets one string serve every branch below; text that is not hex makes toLong
    // throw NumberFormatException.
    val s = jStr(o, key).removePrefix("#")
    return when {
        s.isEmpty() -> 0
        // Only a bare digit string with no '#' is read as a number, so "#123456" still takes the
        // hex path.
        s.all { it.isDigit() } && !jStr(o, key).startsWith("#") -> o.optLong(key).toInt()
        // Six hex digits get full alpha: "#FF8800" becomes 0xFFFF8800, which is a negative Int.
        s.length == 6 -> (0xFF000000 or s.toLong(16)).toInt()
        else -> s.toLong(16).toInt()
    }
}
