/*
 * Shows a back-arrow icon button that pops the current destination off the navigation back stack
 * when tapped.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class SendBackButton(private val nav: NavController) {
  @Composable
  operator fun invoke() {
    IconButton(onClick = { nav.popBackStack() }) {
      // With a null contentDescription, accessibility services announce no label for this icon.
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
  }
}
