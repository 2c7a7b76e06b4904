/*
 * Icon-only navigation control: a tap asks the held NavController to pop its top destination.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Back button that pops the back stack. */
internal class SendToManyBackButton(
    private val nav: NavController,
) {
    @Composable
    operator fun invoke() {
        // The Boolean that popBackStack returns is ignored, so a tap with nothing left to pop does
        // nothing.
        IconButton(onClick = { nav.popBackStack() }) {
            Icon(Icons.AutoMirrored.Outlined.ArrowBack, null)
        }
    }
}
