/*
 * Builds a KycStatus from a backend JSON object by reading the tier, the limits object and the
 * application object with its lists of document codes.
 */
package com.galtatec.bridgepay.data

import org.json.JSONArray
import org.json.JSONObject

data class KycStatus(
    val tier: String,
    val nextTier: String?,
    val dailySend: Double,
    val maxBalance: Double,
    val singleTxn: Double,
    val currency: String,
    val appState: String?,
    val requiredDocs: List<String>,
    val uploadedDocs: List<String>,
    val missingDocs: List<String>,
    val reviewNote: String,
) {
    companion object {
        fun from(o: JSONObject): KycStatus {
            // An absent limits object is replaced by an empty one, so every limit falls back to
            // 0.0 and the currency to KES.
            val lim = o.optJSONObject("limits") ?: JSONObject()
            val app = o.optJSONObject("application")
            // Copies a JSON array into a list of strings in order, or returns an empty list when
            // the array or the whole application object is missing.
            fun list(a: JSONArray?): List<String> =
                if (a == null) emptyList() else List(a.length()) { a.getString(it) }
            return KycStatus(
                tier = o.optString("kyc_tier"),
                nextTier = if (o.isNull("next_tier")) null else o.optString("next_tier").ifBlank { null },
                dailySend = lim.optDouble("daily_send", 0.0),
                maxBalance = lim.optDouble("max_balance", 0.0),
                singleTxn = lim.optDouble("single_txn", 0.0),
                currency = lim.optString("currency", "KES"),
                appState = app?.optString("state"),
                requiredDocs = list(app?.optJSONArray("required_docs")),
                uploadedDocs = list(app?.optJSONArray("uploaded_docs")),
                missingDocs = list(app?.optJSONArray("missing_docs")),
                reviewNote = app?.optString("review_note") ?: "",
            )
        }
    }
}
