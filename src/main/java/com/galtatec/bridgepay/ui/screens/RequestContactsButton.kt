/*
 * Icon button that navigates to the "contacts" route on tap. Its click lambda is remembered with
 * nav as the key, so it is rebuilt only when the controller changes.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

internal class RequestContactsButton(
    private val nav: NavController,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        IconButton(
            onClick = remember(nav) { { nav.navigate("contacts") } },
        ) { RequestIcons.Contacts() }
    }
}
