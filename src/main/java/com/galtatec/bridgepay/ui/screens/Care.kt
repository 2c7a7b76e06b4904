/*
 * Data class holding a label, an ImageVector icon and an onClick lambda that a caller runs.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Care(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
