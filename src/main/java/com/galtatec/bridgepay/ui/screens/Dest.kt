/*
 * Holds a label, route string and icon, with keywords defaulting to empty.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Dest(
    val label: String,
    val route: String,
    val icon: ImageVector,
    val keywords: String = ""
)
