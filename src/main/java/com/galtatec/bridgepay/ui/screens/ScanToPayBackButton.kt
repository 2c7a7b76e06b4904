/*
 * Draws a white back arrow that pops the navigation back stack when tapped. The click lambda is
 * remembered per nav, so recomposition reuses it unless the controller instance changes.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

internal class ScanToPayBackButton(
    private val nav: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = remember(nav) { { nav.popBackStack() } }) {
            Icon(Icons.Outlined.ArrowBack, contentDescription = null, tint = Color.White)
        }
    }
}
