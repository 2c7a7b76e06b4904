package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Quick action with an icon and destination route. */
data class QuickActionDef(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val route: String,
    val accent: Color,
    val category: String,
    val iconRes: Int? = null,
)
