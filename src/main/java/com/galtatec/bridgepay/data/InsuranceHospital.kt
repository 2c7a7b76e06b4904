/*
 * Builds an InsuranceHospital from one JSON object: the numeric id is read with org.json optInt,
 * so a missing or non-numeric id becomes 0, and every text field is read through jStr.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/** A hospital listed for insurance cover. */
data class InsuranceHospital(
    val id: Int,
    val name: String,
    val county: String,
    val town: String,
    val phone: String,
    val level: String,
) {
    companion object {
        fun from(o: JSONObject) = InsuranceHospital(
            o.optInt("id"), jStr(o, "name"), jStr(o, "county"), jStr(o, "town"), jStr(o, "phone"), jStr(o, "level"),
        )
    }
}
