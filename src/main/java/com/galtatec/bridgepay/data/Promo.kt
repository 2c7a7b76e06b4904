package com.galtatec.bridgepay.data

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
)
