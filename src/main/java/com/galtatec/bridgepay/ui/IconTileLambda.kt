package com.galtatec.bridgepay.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Captures the values iconTile needs; invoke forwards them in declaration order, then the
 * Composer and Int.
 */
class IconTileLambda(
    val icon: ImageVector,
    val title: String,
    val color: Long,
    val onClick: () -> Unit,
    val width: Int,
    val height: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, changedFlags: Int) {
        iconTile(icon, title, color, onClick, width, height, p1, changedFlags)
    }
}
