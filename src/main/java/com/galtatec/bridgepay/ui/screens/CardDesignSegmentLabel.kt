/*
 * Renders one centered, semibold segment caption that fills its row width, with white text when
 * the segment is on and the theme's onSurface color otherwise.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CardDesignSegmentLabel(
    private val on: Boolean,
    private val label: String,
) {
    @Composable
    operator fun invoke() {
            // The 10dp vertical padding gives the label its height, and fillMaxWidth lets the
            // center alignment place the text in the middle of the segment.
            Text(
                label,
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .fillMaxWidth(),
                color = if (on) Color.White else MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
    }
}
