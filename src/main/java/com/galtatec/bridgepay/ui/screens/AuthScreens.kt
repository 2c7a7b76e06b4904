package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color
import com.galtatec.bridgepay.R

// Colour constants, the default side-panel data, and a helper that parses a hex colour string.

internal val PbGreen = Color(0xFF0A8C3E)
private val Muted = Color(0xFF8A929A)
private val Charcoal = Color(0xFF1B2A31)

/**
 * Each Triple holds an image, a title string and a subtitle string for one panel, in display
 * order.
 */
private val DEFAULT_PANEL_DATA = listOf(
    Triple(R.drawable.welcome_r1, R.string.auth_panel1_title, R.string.auth_panel1_sub),
    Triple(R.drawable.welcome_r6, R.string.auth_panel2_title, R.string.auth_panel2_sub),
    Triple(R.drawable.welcome_r2, R.string.auth_panel3_title, R.string.auth_panel3_sub),
    Triple(R.drawable.welcome_r3, R.string.auth_panel4_title, R.string.auth_panel4_sub),
    Triple(R.drawable.welcome_r9, R.string.auth_panel5_title, R.string.auth_panel5_sub)
)

// Returns the fallback when the string is blank or not a valid colour.
private fun parseHex(hex: String?, fallback: Color): Color {
    // Null, empty and whitespace-only input skip parsing.
    if (hex.isNullOrBlank()) return fallback
    // parseColor throws IllegalArgumentException on an unknown format, so runCatching turns any
    // parse failure into the fallback. Trimming first lets " #0A8C3E " parse.
    return runCatching { Color(android.graphics.Color.parseColor(hex.trim())) }.getOrDefault(fallback)
}
