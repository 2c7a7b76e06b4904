package com.galtatec.bridgepay.data

import org.json.JSONObject

/**
 * A notice-board promo as shown in the feed. The full body, terms and
 * how-to-apply text are in [PromoDetail].
 */
data class Promo(
    val id: Int,
    val imageUrl: String,
    val title: String,
    val subtitle: String,
    val redirectType: String,
    val redirectPayload: String
) {
    companion object {
        fun from(o: JSONObject) = Promo(o.optInt("id"), jStr(o, "image_url"), jStr(o, "title"), jStr(o, "subtitle"),
            jStr(o, "redirect_type", "none"), jStr(o, "redirect_payload"))
    }
}
