/*
 * Draws a person-icon button, placed in a row, that moves to the contacts route. It uses the
 * NavController given when the object is built.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class AirtimeContactsButton(
    private val nav: NavController,
) {
  @Composable
  operator fun invoke(rowScope: RowScope) {
    // Each tap pushes a new contacts entry, so two quick taps can stack two copies unless the
    // graph sets launch options.
    IconButton(
      onClick = { nav.navigate("contacts") },
      content = { Icon(Icons.Filled.Person, contentDescription = null) },
    )
  }
}
