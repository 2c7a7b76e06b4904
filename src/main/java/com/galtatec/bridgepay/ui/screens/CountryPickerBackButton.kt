/*
 * Shows a back-arrow icon button that pops the top destination off the given navigation
 * controller's back stack when tapped.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

internal class CountryPickerBackButton(private val nav: NavController) {
    @Composable
    operator fun invoke() {
            // The string Back is passed as the icon's content description, so screen readers
            // announce it.
            IconButton(onClick = { nav.popBackStack() }, content = {
                Icon(
                    Icons.Default.ArrowBack,
                    "Back",
                    modifier = Modifier,
                )
            })
    }
}
