/*
 * Holds one insurance claim built from a JSON object by from, reading snake_case keys such as
 * amount_approved and reject_reason.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InsuranceClaim(
    val id: Int,
    val name: String,
    val policy: String,
    val type: String,
    val state: String,
    val hospital: String,
    val nights: Int,
    val amountApproved: Double,
    val date: String,
    val rejectReason: String,
    val currency: String
) {
    companion object {
        /**
         * Currency is the only string read with a fallback, KES; a missing id or nights becomes 0
         * and a missing approved amount 0.0.
         */
        fun from(o: JSONObject) = InsuranceClaim(
            o.optInt("id"), jStr(o, "name"), jStr(o, "policy"), jStr(o, "type"), jStr(o, "state"),
            jStr(o, "hospital"), o.optInt("nights"), o.optDouble("amount_approved", 0.0), jStr(o, "date"),
            jStr(o, "reject_reason"), jStr(o, "currency", "KES"),
        )
    }
}
