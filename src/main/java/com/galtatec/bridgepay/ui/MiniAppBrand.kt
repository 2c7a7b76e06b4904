package com.galtatec.bridgepay.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.ShowChart
import androidx.compose.material.icons.outlined.Stars
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Per-mini-app brand theme (accent colours, a tagline and an icon) so each mini-app reads as its
 * own brand.
 */
data class MiniAppBrand private constructor(
    val name: String,
    val tagline: String,
    /** Primary accent. */
    val accent: Color,
    /** Deeper shade of the accent. */
    val accent2: Color,
    /** Brand icon. */
    val icon: ImageVector,
) {
    /**
     * The constructor is private, so brands come only from these companion values.
     */
    companion object {
        /**
         * Colours are 0xAARRGGBB with full alpha. In every brand, accent2 is the darker shade of
         * accent.
         */
        val BridgeInvest = MiniAppBrand("BridgeInvest", "Grow your money, every day",
            Color(0xFF0E8C6B), Color(0xFF0A5E63), Icons.Outlined.TrendingUp)

        val BridgeBoost = MiniAppBrand("BridgeBoost", "Instant cover when you're short",
            Color(0xFFD98A14), Color(0xFFB5640E), Icons.Outlined.Bolt)

        val BridgeTrade = MiniAppBrand("BridgeTrade", "Trade the NSE in seconds",
            Color(0xFF1E5BB8), Color(0xFF123C7A), Icons.Outlined.ShowChart)

        val BridgePoints = MiniAppBrand("BridgePoints", "Earn points, redeem rewards",
            Color(0xFF6A4BB0), Color(0xFF422C82), Icons.Outlined.Stars)
    }
}
