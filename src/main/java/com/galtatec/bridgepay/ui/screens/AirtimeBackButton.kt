/*
 * Draws a back-arrow icon button that pops the top entry off the navigation back stack when it is
 * tapped.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class AirtimeBackButton(
    private val nav: NavController,
) {
  @Composable
  operator fun invoke() {
    // popBackStack returns false and changes nothing when the back stack has no entry to pop.
    IconButton(
      onClick = { nav.popBackStack() },
      content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
  }
}
