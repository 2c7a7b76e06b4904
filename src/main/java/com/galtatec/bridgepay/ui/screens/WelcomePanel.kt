/*
 * Holds one welcome panel's image source, texts, transition and duration, with optional accent,
 * call-to-action and redirect fields.
 */
package com.galtatec.bridgepay.ui.screens

internal data class WelcomePanel(
    val res: Int?, val url: String?, val title: String, val sub: String,
    val transition: String, val durationMs: Long, val accent: String = "",
    val ctaText: String = "", val redirectType: String = "none",
    val redirectPayload: String = "",
)
