package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Back button for the promo detail top bar; pops the navigation back stack. */
internal class PromoDetailBackButton(private val nav: NavController) {
  @Composable
  operator fun invoke() {
    // popBackStack returns false and does nothing when there is no earlier entry to return to.
    IconButton(onClick = { nav.popBackStack() }) {
      // A null contentDescription leaves the back button without a spoken label for accessibility
      // services.
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
  }
}
