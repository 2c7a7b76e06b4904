/*
 * Builds a KycSchema from a backend JSON object by turning the fields and documents arrays into
 * KycFieldSpec and KycDocSpec lists, and reads the tiers from the top level and the state from the
 * nested application object. Every key is read with an opt call, so a missing key gives a default
 * rather than an exception.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * KYC schema parsed from the backend's JSON: current and next tier, the
 * application state and the form fields and documents to collect. `value` on
 * a field is pre-filled from saved KYC data.
 */
data class KycSchema(
    val currentTier: String,
    val currentTierLabel: String,
    val nextTier: String?,
    val nextTierLabel: String?,
    val complete: Boolean,
    val appState: String?,
    val reviewNote: String,
    val fields: List<KycFieldSpec>,
    val documents: List<KycDocSpec>,
) {
    companion object {
        fun from(o: JSONObject): KycSchema {
            // When application is absent, app is null, so appState becomes null and reviewNote an
            // empty string.
            val app = o.optJSONObject("application")
            val fa = o.optJSONArray("fields")
            val fields = if (fa == null) emptyList() else (0 until fa.length()).map { i ->
                val f = fa.getJSONObject(i)
                val oa = f.optJSONArray("options")
                // Each option becomes a value-to-label pair, and an option missing either key
                // contributes an empty string for it.
                val opts = if (oa == null) emptyList() else (0 until oa.length()).map { j ->
                    val op = oa.getJSONObject(j)
                    op.optString("value") to op.optString("label")
                }
                // If the backend omits them, type defaults to text, required to true and value to
                // an empty string.
                KycFieldSpec(
                    code = f.optString("code"),
                    label = f.optString("label"),
                    type = f.optString("type", "text"),
                    required = f.optBoolean("required", true),
                    value = f.optString("value", ""),
                    options = opts,
                )
            }
            val da = o.optJSONArray("documents")
            val docs = if (da == null) emptyList() else (0 until da.length()).map { i ->
                val d = da.getJSONObject(i)
                // A document counts as required unless the backend says otherwise, and as not
                // uploaded unless uploaded is true.
                KycDocSpec(
                    code = d.optString("code"),
                    label = d.optString("label"),
                    required = d.optBoolean("required", true),
                    uploaded = d.optBoolean("uploaded", false),
                )
            }
            // isNull is true for a missing key or a JSON null, which gives null, and ifBlank also
            // turns a present but blank tier string into null.
            return KycSchema(
                currentTier = o.optString("current_tier"),
                currentTierLabel = o.optString("current_tier_label"),
                nextTier = if (o.isNull("next_tier")) null else o.optString("next_tier").ifBlank { null },
                nextTierLabel = if (o.isNull("next_tier_label")) null else o.optString("next_tier_label").ifBlank { null },
                complete = o.optBoolean("complete", false),
                appState = app?.optString("state"),
                reviewNote = app?.optString("review_note") ?: "",
                fields = fields,
                documents = docs,
            )
        }
    }
}
