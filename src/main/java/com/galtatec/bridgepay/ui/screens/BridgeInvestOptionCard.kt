package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Holds every argument of one invest option card call; invoking it draws the card.
 */
class BridgeInvestOptionCard(
    val modifier: Modifier,
    val color: Long,
    val icon: ImageVector,
    val tint: Long,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
    val changed: Int
) {
    // Draws the invest option card with the captured arguments
    @Composable
    operator fun invoke() {
    // The arguments reach investOptionCard in their declared order. color and tint stay Long
    // values here.
    investOptionCard(modifier, color, icon, tint, title, subtitle, onClick)
    }
}
