package com.galtatec.bridgepay.data

import org.json.JSONObject

/** A paybill / merchant the agent can pay to. */
data class Biller(val name: String, val shortCode: String, val accountLabel: String, val category: String, val color: Int) {
    companion object {
        fun from(o: JSONObject) = Biller(jStr(o, "name"), jStr(o, "short_code"), jStr(o, "account_label", "Account number"),
            jStr(o, "category"), jColor(o))
    }
}
