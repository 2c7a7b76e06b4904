/*
 * Parses one locked investment entry from JSON into a value record through the from factory.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InvestLock(
    val id: Int,
    val product: String,
    val balance: Double,
    val rate: Double,
    val lockUntil: String?,
) {
    companion object {
        fun from(o: JSONObject) = InvestLock(o.optInt("id"), jStr(o, "product"), o.optDouble("balance", 0.0),
            o.optDouble("rate", 0.0), if (o.isNull("lock_until")) null else jStr(o, "lock_until"))
    }
}
