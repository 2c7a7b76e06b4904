/*
 * Provides a back arrow that pops the current destination off the given navigation stack.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class WithdrawBackButton(val nav: NavController) {
    /**
     * remember(nav) keeps one click lambda across recompositions and makes a new one only when nav
     * changes.
     */
    @Composable
    operator fun invoke() =
        IconButton(onClick = remember(nav) { { nav.popBackStack() } }) { Icon(Icons.Filled.ArrowBack, "Back") }
}
