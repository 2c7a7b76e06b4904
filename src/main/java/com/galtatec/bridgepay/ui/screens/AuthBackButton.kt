/*
 * Wraps a NavController in a callable Compose button: invoking the instance inside a composable
 * draws an arrow icon button that pops one destination off the back stack when tapped.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

// Back navigation button shown in the auth scaffold's top bar.
internal class AuthBackButton(
    private val nav: NavController,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns false and leaves the stack unchanged when nothing can be popped.
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
