/*
 * Parses one JSON quote object into a value record holding currency details, rate, KES amount,
 * receive amount and fee.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class IntlQuote(
    val currency: String,
    val currencyName: String,
    val country: String,
    val flag: String,
    val rate: Double,
    val amountKes: Double,
    val receiveAmount: Double,
    val fee: Double,
) {
    companion object {
        /**
         * Every numeric field falls back to 0.0 when its key is missing or not numeric.
         */
        fun from(o: JSONObject) = IntlQuote(jStr(o, "currency"), jStr(o, "currency_name"), jStr(o, "country"), jStr(o, "flag"),
            o.optDouble("rate", 0.0), o.optDouble("amount_kes", 0.0), o.optDouble("receive_amount", 0.0), o.optDouble("fee", 0.0))
    }
}
