package com.galtatec.bridgepay.data

import org.json.JSONObject

/** One Boost activity event. */
data class BoostEvent(
    val id: Int,
    val kind: String,
    val label: String,
    val amount: Double,
    val fee: Double,
    val date: String,
    val settled: Boolean,
) {
    companion object {
        fun from(o: JSONObject) = BoostEvent(o.optInt("id"), o.jStr("kind"), o.jStr("label"), o.optDouble("amount", 0.0),
            o.optDouble("fee", 0.0), o.jStr("date"), o.optBoolean("settled"))
    }
}
