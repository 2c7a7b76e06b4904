package com.galtatec.bridgepay.data

import org.json.JSONObject

/** One promo with its full body, terms and how-to-apply text. */
data class PromoDetail(
    val id: Int,
    val imageUrl: String,
    val title: String,
    val subtitle: String,
    val redirectType: String,
    val redirectPayload: String,
    val body: String,
    val terms: String,
    val howToApply: String
) {
    companion object {
        fun from(o: JSONObject) = PromoDetail(o.optInt("id"), jStr(o, "image_url"), jStr(o, "title"), jStr(o, "subtitle"),
            jStr(o, "redirect_type", "none"), jStr(o, "redirect_payload"), jStr(o, "body"), jStr(o, "terms"), jStr(o, "how_to_apply"))
    }
}
