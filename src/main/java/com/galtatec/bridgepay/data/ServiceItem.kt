/*
 * Builds one service entry from a JSON object; a missing or non-numeric color becomes 0 through
 * optInt.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class ServiceItem(val name: String, val shortCode: String, val kind: String, val accountLabel: String, val color: Int) {
    companion object {
        fun from(o: JSONObject) = ServiceItem(jStr(o, "name"), jStr(o, "short_code"), jStr(o, "kind", "paybill"),
            jStr(o, "account_label", "Account number"), o.optInt("color"))
    }
}
