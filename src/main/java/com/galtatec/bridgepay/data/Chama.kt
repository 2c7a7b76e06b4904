/*
 * Turns a group's JSON object into a Chama record, with its feature flags, member rows and payout
 * cycles. The private cycle helper serves both the next_cycle field and each entry of the cycles
 * array, so both apply the same rule for empty objects. Numeric fields missing from the JSON fall
 * back to 0 or 0.0, and missing booleans to false.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class Chama(
    val id: Int, val code: String, val name: String, val type: String,
    val frequency: String, val contribution: Double, val poolBalance: Double,
    val currency: String, val members: Int, val state: String,
    val isTreasurer: Boolean, val myContribution: Double, val myPosition: Int,
    val features: Map<String, Boolean>, val nextCycle: ChamaCycleInfo?,
    val membersList: List<ChamaMemberInfo> = emptyList(),
    val cycles: List<ChamaCycleInfo> = emptyList()
) {
    companion object {
        // A missing or empty cycle object yields no cycle.
        private fun cycle(c: JSONObject?): ChamaCycleInfo? = if (c == null || c.length() == 0) null
            else ChamaCycleInfo(c.optInt("id"), c.optInt("sequence"),
                jStr(c, "payout_date"), c.optJSONArray("recipients")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList(),
                c.optString("state"), c.optDouble("collected", 0.0), c.optDouble("expected", 0.0))

        fun from(o: JSONObject): Chama {
            val feat = o.optJSONObject("features") ?: JSONObject()
            // Every key under features becomes a flag; optBoolean gives false for values that are
            // neither booleans nor the strings "true" or "false", so {"a": 1} maps a to false.
            val features = feat.keys().asSequence().associateWith { feat.optBoolean(it) }
            val mArr = o.optJSONArray("members_list")
            val cArr = o.optJSONArray("cycles")
            // getJSONObject throws JSONException when an entry is not an object, so one malformed
            // member fails the whole parse instead of being skipped.
            val ms = if (mArr == null) emptyList() else (0 until mArr.length()).map { i ->
                val m = mArr.getJSONObject(i)
                ChamaMemberInfo(jStr(m, "name"), m.optInt("rotation"), jStr(m, "role"),
                    m.optDouble("contribution", 0.0), m.optDouble("received", 0.0))
            }
            // mapNotNull drops cycles that are empty objects, so {"cycles":[{},{"id":3}]} yields a
            // single cycle.
            val cycles = if (cArr == null) emptyList() else (0 until cArr.length()).mapNotNull { cycle(cArr.getJSONObject(it)) }
            // Arguments are positional and must follow the constructor's order; currency is read
            // with "KES" passed to jStr.
            return Chama(
                o.optInt("id"), jStr(o, "code"), jStr(o, "name"), jStr(o, "type"),
                jStr(o, "frequency"), o.optDouble("contribution", 0.0), o.optDouble("pool_balance", 0.0),
                jStr(o, "currency", "KES"), o.optInt("members"), jStr(o, "state"),
                o.optBoolean("is_treasurer"), o.optDouble("my_contribution", 0.0),
                o.optInt("my_position"), features, cycle(o.optJSONObject("next_cycle")), ms, cycles
            )
        }
    }
}
