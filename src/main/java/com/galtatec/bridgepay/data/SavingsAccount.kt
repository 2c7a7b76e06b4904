/*
 * Models one savings account and builds it from a JSON object, with zero used for any missing id,
 * balance or rate.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class SavingsAccount(
    val id: Int,
    val product: String,
    val kind: String,
    val balance: Double,
    val interestRate: Double,
    val lockUntil: String?,
    val currency: String
) {
    companion object {
        /**
         * An empty lock_until becomes null, so a null lockUntil means no lock date was supplied.
         */
        fun from(o: JSONObject) = SavingsAccount(o.optInt("id"), o.jStr("product"), o.jStr("kind"), o.optDouble("balance", 0.0),
            o.optDouble("interest_rate", 0.0), o.jStr("lock_until").ifEmpty { null }, o.jStr("currency", "KES"))
    }
}
