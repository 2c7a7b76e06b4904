package com.galtatec.bridgepay.data

import org.json.JSONObject

/** A single activity entry: date, type, narrative, amount and direction. */
data class BoostActivity(val date: String, val type: String, val narrative: String, val amount: Double, val direction: String) {
    companion object {
        fun from(o: JSONObject) = BoostActivity(o.jStr("date"), o.jStr("type"), o.jStr("narrative"), o.optDouble("amount", 0.0),
            o.jStr("direction"))
    }
}
