package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code in PointsAction.kt can build an action; key identifies it and
 * labelRes is a string resource id.
 */
private data class PointsAction(
    val key: String,
    val labelRes: Int,
    val icon: ImageVector,
)
