package com.galtatec.bridgepay.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Stores the arguments for choiceRow; invoke passes them unchanged, followed by the
 * Composer and the Int it receives.
 */
class ChoiceRowLambda(
    val label: String,
    val onSelect: (String) -> Unit,
    val description: String,
    val index: Int,
    val selected: Boolean,
    val icon: ImageVector,
    val flags: Int,
    val count: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, changedFlags: Int) {
        // choiceRow takes three Int parameters (index, flags, count) in a row. A swapped order
        // would still compile, so keep this sequence matched to its signature.
        choiceRow(label, onSelect, description, index, selected, icon, flags, count, p1, changedFlags)
    }
}
