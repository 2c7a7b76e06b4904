package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Holds every argument of one invest option card call so Compose can run that call again on its
 * own when the card must recompose.
 */
class BridgeInvestLambda16(
    val modifier: Modifier,
    val color: Long,
    val icon: ImageVector,
    val tint: Long,
    val title: String,
    val subtitle: String,
    val onClick: () -> Unit,
    val changed: Int
) : Function2<Composer, Int, Unit> {
    // Restarts the invest option card with the captured arguments
    override fun invoke(composer: Composer, force: Int) {
    // The same changed flags go back in each time.
    investOptionCardRestart(modifier, color, icon, tint, title, subtitle, onClick, changed, composer, force)
    }
}
