/*
 * Groups a nullable key, three Int values, an icon and a color for one card.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeCard(
    val key: String?, val title: Int, val sub: Int, val cta: Int,
    val icon: ImageVector, val color: Color
)
