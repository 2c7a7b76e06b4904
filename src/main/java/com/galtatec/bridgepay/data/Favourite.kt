/*
 * Typed, named reference that can be built from a JSON object.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class Favourite(
    val type: String, val ref: String, val name: String,
    val id: Int = 0, val saved: Boolean = false
) {
    companion object {
        const val KIND_SEND = "send"

        /**
         * A missing saved key parses as true, unlike the constructor's false default, and a
         * missing id parses as 0.
         */
        fun from(o: JSONObject) = Favourite(jStr(o, "type"), jStr(o, "ref"), jStr(o, "name"), o.optInt("id"), o.optBoolean("saved", true))
    }
}
