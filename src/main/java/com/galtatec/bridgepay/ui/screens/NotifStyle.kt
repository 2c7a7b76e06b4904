/*
 * Pairs an icon with a color, giving one notification its visual style.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class NotifStyle(val icon: ImageVector, val color: Color)
