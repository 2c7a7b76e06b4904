package com.galtatec.bridgepay.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Back icon button that pops the navigation back stack.
 */
internal class LipaBackButton(private val nav: NavController) {
    @Composable
    operator fun invoke() {
        // Each tap pops one entry; if the stack holds nothing to pop, the call does nothing and
        // the screen stays.
        IconButton(onClick = { nav.popBackStack() }) { Text("←") }
    }
}
