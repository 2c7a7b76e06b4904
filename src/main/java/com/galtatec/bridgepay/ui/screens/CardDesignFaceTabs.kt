/*
 * Draws Front and Back tabs bound to one caller-owned integer state, where 0 marks the front face
 * and 1 the back.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CardDesignFaceTabs(private val tab: MutableState<Int>) {
    @Composable
    operator fun invoke() {
            // A value other than 0 or 1 leaves both tabs unselected.
            Tab(
                selected = tab.value == 0,
                onClick = { tab.value = 0 },
                text = {
                    Text("Front")
                },
            )
            Tab(
                selected = tab.value == 1,
                onClick = { tab.value = 1 },
                text = {
                    Text("Back")
                },
            )
    }
}
