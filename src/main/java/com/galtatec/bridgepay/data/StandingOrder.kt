/*
 * Turns one JSON object into a standing order, mapping snake_case keys such as next_run and
 * run_count onto the fields.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class StandingOrder(val id: Int, val name: String, val kind: String, val ref: String, val account: String, val amount: Double, val frequency: String, val nextRun: String, val runCount: Int) {
    companion object {
        /**
         * The id and run_count fall back to 0 when absent.
         */
        fun from(o: JSONObject) = StandingOrder(o.optInt("id"), jStr(o, "name"), jStr(o, "kind"), jStr(o, "ref"), jStr(o, "account"),
            o.optDouble("amount", 0.0), jStr(o, "frequency"), jStr(o, "next_run"), o.optInt("run_count"))
    }
}
