/*
 * Assembles an investment dashboard from one JSON object and hands each performance row, each lock
 * and the profile to their own from factories. A missing array becomes an empty list, and a
 * missing profile is parsed from an empty JSONObject, so none of those factories receives null.
 */
package com.galtatec.bridgepay.data

import org.json.JSONArray
import org.json.JSONObject

data class InvestDashboard(
    val accountId: Int,
    val balance: Double,
    val currency: String,
    val interestYesterday: Double,
    val netRate: Double,
    val period: String,
    val performance: List<InvestPerfRow>,
    val locks: List<InvestLock>,
    val autoinvestOn: Boolean,
    val profile: InvestProfile,
) {
    companion object {
        /**
         * For a null array the size is 0, so the lambda never runs and this!! is reached only when
         * the array exists; getJSONObject throws if an element is not an object.
         */
        private fun <T> JSONArray?.items(f: (JSONObject) -> T) = List(this?.length() ?: 0) { f(this!!.getJSONObject(it)) }

        fun from(o: JSONObject) = InvestDashboard(
            o.optInt("account_id"), o.optDouble("balance", 0.0), jStr(o, "currency", "KES"),
            o.optDouble("interest_yesterday", 0.0), o.optDouble("net_rate", 0.0), jStr(o, "period"),
            o.optJSONArray("performance").items(InvestPerfRow::from), o.optJSONArray("locks").items(InvestLock::from),
            o.optBoolean("autoinvest_on"), InvestProfile.from(o.optJSONObject("profile") ?: JSONObject()),
        )
    }
}
