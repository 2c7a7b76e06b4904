/*
 * Wraps a back-arrow icon button in a class whose instance is called as a composable; a tap pops
 * the given NavController's back stack.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

// Top bar navigation icon that pops the back stack.
internal class CostCalculatorBackButton(private val nav: NavController) {
    @Composable
    operator fun invoke() {
        // remember keyed on nav keeps one click lambda across recompositions and builds a new one
        // only when a different controller is passed.
        IconButton(onClick = remember(nav) { { nav.popBackStack() } }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
