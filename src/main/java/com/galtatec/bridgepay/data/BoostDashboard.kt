package com.galtatec.bridgepay.data

import org.json.JSONObject
import org.json.JSONArray

/** Bundle for the Boost dashboard. */
data class BoostDashboard(
    val currency: String,
    val savingsBalance: Double,
    val savingsAccountId: Int,
    val lock: BoostLock?,
    val loan: BoostLoan?,
    val activity: List<BoostActivity>,
) {
    companion object {
        fun from(o: JSONObject) = BoostDashboard(o.jStr("currency", "KES"), o.optDouble("savings_balance", 0.0), o.optInt("savings_account_id"),
            o.optJSONObject("lock")?.let(BoostLock::from), o.optJSONObject("loan")?.let(BoostLoan::from),
            (o.optJSONArray("activity") ?: JSONArray()).let { a -> List(a.length()) { BoostActivity.from(a.getJSONObject(it)) } })
    }
}
