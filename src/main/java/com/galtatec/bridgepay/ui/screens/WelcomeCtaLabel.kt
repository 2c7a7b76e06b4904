package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Call-to-action label of a welcome panel button.
internal class WelcomeCtaLabel(
    private val panel: WelcomePanel,
    private val acc: Color,
) {
    /**
     * The RowScope receiver arrives as an explicit parameter; the caller passes its own scope.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The arrow is appended after two spaces; the panel's own ctaText is otherwise shown
        // unchanged.
        Text(
            text = panel.ctaText + "  →",
            color = acc,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
