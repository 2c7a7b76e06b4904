package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One action tile of the points screen; key identifies it and labelRes is a string resource id.
 */
internal data class PointsAction(
    val key: String,
    val labelRes: Int,
    val icon: ImageVector,
)
