/*
 * Parses overdraft enrolment and its limit, outstanding and available amounts from JSON; missing
 * amounts become 0.0 and enrolment becomes false.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class OverdraftStatus(val enrolled: Boolean, val limit: Double, val outstanding: Double, val available: Double) {
    companion object {
        fun from(o: JSONObject) = OverdraftStatus(o.optBoolean("enrolled"), o.optDouble("limit", 0.0), o.optDouble("outstanding", 0.0),
            o.optDouble("available", 0.0))
    }
}
