/*
 * Maps one JSON object with snake_case keys onto an InsurancePolicy through the companion from,
 * reading numbers and the in-force flag with org.json opt getters and text through jStr.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * An insurance policy held by the user. [paidUntil] is null when no paid-until date is known.
 */
data class InsurancePolicy(
    val id: Int,
    val name: String,
    val product: String,
    val tier: String,
    val scope: String,
    val state: String,
    val inForce: Boolean,
    val premium: Double,
    val frequency: String,
    val dailyBenefit: Double,
    val maxNights: Int,
    val funeralBenefit: Double,
    val nightsUsed: Int,
    val paidUntil: String?,
    val beneficiaryName: String,
    val claimCount: Int,
    val currency: String,
) {
    companion object {
        /**
         * Absent or unparsable numbers become 0 or 0.0, and a missing in_force becomes false; a
         * blank paid_until, such as an empty or all-space string, becomes null to match paidUntil.
         */
        fun from(o: JSONObject) = InsurancePolicy(
            o.optInt("id"), jStr(o, "name"), jStr(o, "product"), jStr(o, "tier"), jStr(o, "scope"), jStr(o, "state"),
            o.optBoolean("in_force"), o.optDouble("premium", 0.0), jStr(o, "frequency", "month"),
            o.optDouble("daily_benefit", 0.0), o.optInt("max_nights"), o.optDouble("funeral_benefit", 0.0),
            o.optInt("nights_used"), jStr(o, "paid_until").ifBlank { null }, jStr(o, "beneficiary_name"),
            o.optInt("claim_count"), jStr(o, "currency", "KES"),
        )
    }
}
