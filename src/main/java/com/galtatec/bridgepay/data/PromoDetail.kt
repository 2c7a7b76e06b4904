package com.galtatec.bridgepay.data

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
)
