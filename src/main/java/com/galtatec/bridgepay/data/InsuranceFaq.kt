/*
 * Holds one FAQ entry, a question and answer grouped by category, built by from from the
 * same-named JSON keys.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class InsuranceFaq(
    val category: String,
    val question: String,
    val answer: String
) {
    companion object {
        fun from(o: JSONObject) = InsuranceFaq(jStr(o, "category"), jStr(o, "question"), jStr(o, "answer"))
    }
}
