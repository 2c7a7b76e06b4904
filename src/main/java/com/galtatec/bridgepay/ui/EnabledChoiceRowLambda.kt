package com.galtatec.bridgepay.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Holds every captured value so invoke can pass them to enabledChoiceRow together with the
 * Composer and the Int argument.
 */
class EnabledChoiceRowLambda(
    val label: String,
    val onSelect: (String) -> Unit,
    val description: String,
    val index: Int,
    val selected: Boolean,
    val icon: ImageVector,
    val enabled: Boolean,
    val visible: Boolean,
    val size: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, changedFlags: Int) {
        // enabled and visible are both Boolean, and index and size are both Int. A reordered
        // signature would still compile, so keep this order matched.
        enabledChoiceRow(label, onSelect, description, index, selected, icon, enabled, visible, size, p1, changedFlags)
    }
}
