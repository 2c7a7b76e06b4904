/*
 * Icon button showing the back icon that pops the navigation back stack on tap, with its click
 * lambda remembered per NavController.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class RequestBackButton(
    private val nav: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = remember(nav) { { nav.popBackStack() } }
        ) { RequestIcons.Back() }
    }
}
