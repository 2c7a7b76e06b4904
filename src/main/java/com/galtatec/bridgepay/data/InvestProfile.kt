/*
 * Next-of-kin contact, email and terms acceptance, read from JSON; optBoolean gives false when
 * tnc_accepted is missing.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InvestProfile(
    val nokName: String,
    val nokPhone: String,
    val email: String,
    val tncAccepted: Boolean,
) {
    companion object {
        fun from(o: JSONObject) = InvestProfile(jStr(o, "nok_name"), jStr(o, "nok_phone"), jStr(o, "email"), o.optBoolean("tnc_accepted"))
    }
}
