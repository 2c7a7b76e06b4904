package com.galtatec.bridgepay.data

/** One onboarding slide. */
data class OnboardingSlide(
    val id: Int,
    val imageUrl: String,
    val title: String,
    val subtitle: String,
    val transition: String,
    val durationSec: Int,
    val accent: String,
    val ctaText: String,
    val redirectType: String,
    val redirectPayload: String,
)
