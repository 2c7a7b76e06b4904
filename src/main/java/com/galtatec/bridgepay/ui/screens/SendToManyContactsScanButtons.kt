/*
 * Emits two icon buttons: one navigates to the "contacts" route on the held NavController, and the
 * other runs the supplied scanQr callback, which decides how scanning works.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Contacts and QR-scan buttons for the keypad field. */
internal class SendToManyContactsScanButtons(
    private val nav: NavController,
    private val scanQr: () -> Unit,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The "contacts" route must match a destination registered in the nav graph, or navigate
        // throws.
        IconButton(onClick = { nav.navigate("contacts") }) {
            Icon(Icons.Outlined.People, null)
        }
        IconButton(onClick = scanQr) {
            Icon(Icons.Outlined.QrCodeScanner, null)
        }
    }
}
