/*
 * Describes an offered savings product, parsed from a JSON object by key.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class SavingsProduct(
    val code: String,
    val name: String,
    val kind: String,
    val interestRate: Double,
    val minDeposit: Double,
    val lockDays: Int
) {
    companion object {
        /**
         * A missing rate or minimum deposit reads as 0.0, and a missing lock_days reads as 0.
         */
        fun from(o: JSONObject) = SavingsProduct(o.jStr("code"), o.jStr("name"), o.jStr("kind"), o.optDouble("interest_rate", 0.0),
            o.optDouble("min_deposit", 0.0), o.optInt("lock_days"))
    }
}
