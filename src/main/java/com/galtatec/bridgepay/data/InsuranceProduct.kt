/*
 * Maps one JSON product object onto InsuranceProduct through the companion from, passing the same
 * extra jStr arguments for frequency and currency as the policy mapping does.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/** An insurance product. */
data class InsuranceProduct(
    val id: Int,
    val code: String,
    val name: String,
    val tier: String,
    val scope: String,
    val dailyBenefit: Double,
    val maxNights: Int,
    val funeralBenefit: Double,
    val premium: Double,
    val frequency: String,
    val waitingDays: Int,
    val description: String,
    val currency: String,
) {
    companion object {
        /**
         * Arguments are positional and follow the constructor order, so adding or moving a field
         * means editing both; a missing waiting_days or max_nights reads as 0 through optInt.
         */
        fun from(o: JSONObject) = InsuranceProduct(
            o.optInt("id"), jStr(o, "code"), jStr(o, "name"), jStr(o, "tier"), jStr(o, "scope"),
            o.optDouble("daily_benefit", 0.0), o.optInt("max_nights"), o.optDouble("funeral_benefit", 0.0),
            o.optDouble("premium", 0.0), jStr(o, "frequency", "month"), o.optInt("waiting_days"),
            jStr(o, "description"), jStr(o, "currency", "KES"),
        )
    }
}
