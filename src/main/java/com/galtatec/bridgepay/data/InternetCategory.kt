/*
 * Builds a labelled internet category and its list of plans from one JSON object.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InternetCategory(val key: String, val label: String, val plans: List<InternetPlan>) {
    companion object {
        /**
         * If plans is missing or not an array, the size is 0 and the list is empty, so a!! never
         * runs.
         */
        fun from(o: JSONObject) = InternetCategory(jStr(o, "key"), jStr(o, "label"),
            o.optJSONArray("plans").let { a -> List(a?.length() ?: 0) { InternetPlan.from(a!!.getJSONObject(it)) } })
    }
}
