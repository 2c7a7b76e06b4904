/*
 * Builds a MarketEvent from a JSON object and turns an empty date string into null, so a blank
 * date counts as absent.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * A company event. [date] may be absent.
 */
data class MarketEvent(
    val id: Int, val kind: String, val company: String, val date: String?,
    val detail: String, val actionLabel: String,
) {
    companion object {
        fun from(o: JSONObject) = MarketEvent(o.optInt("id"), jStr(o, "kind"), jStr(o, "company"),
            jStr(o, "date").ifEmpty { null }, jStr(o, "detail"), jStr(o, "action_label"))
    }
}
