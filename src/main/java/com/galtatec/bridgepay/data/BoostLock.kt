package com.galtatec.bridgepay.data

import org.json.JSONObject

/** The wallet's locked-savings position, if any. */
data class BoostLock(
    val accountId: Int,
    val balance: Double,
    val rate: Double,
    val maturity: String?,
    val count: Int,
    val lockDays: Int,
) {
    companion object {
        fun from(o: JSONObject) = BoostLock(o.optInt("account_id"), o.optDouble("balance", 0.0), o.optDouble("rate", 0.0),
            o.jStr("maturity").ifEmpty { null }, o.optInt("count"), o.optInt("lock_days"))
    }
}
