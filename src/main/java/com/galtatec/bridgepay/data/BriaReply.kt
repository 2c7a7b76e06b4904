package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * A missing key, or one that is not an array, gives an empty list instead of throwing; the
 * server's order is kept.
 */
private fun strings(o: JSONObject, key: String): List<String> =
    o.optJSONArray(key)?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()

/** Bria's opening: a greeting, a line under it and questions to suggest. */
data class BriaIntro(val greeting: String, val subtitle: String, val suggestions: List<String>) {
    companion object {
        fun from(o: JSONObject) = BriaIntro(jStr(o, "greeting"), jStr(o, "subtitle"), strings(o, "suggestions"))
    }
}

/** Bria's answer to one question, with follow-up suggestions. */
data class BriaAnswer(val answer: String, val suggestions: List<String>) {
    companion object {
        fun from(o: JSONObject) = BriaAnswer(jStr(o, "answer"), strings(o, "suggestions"))
    }
}
