/*
 * Draws a white back-arrow icon button that pops the held NavController's back stack on tap; the
 * controller is captured at construction so the button can later be called like a composable
 * function.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.galtatec.bridgepay.R
import androidx.navigation.NavController

// Navigation icon of the top bar: pops the back stack
internal class BridgeInvestBackButton(
    internal val nav: NavController
) {
    /**
     * Being an operator invoke, an instance is drawn by calling it directly, as backButton(),
     * inside composition.
     */
    @Composable
    operator fun invoke() {
    // popBackStack's Boolean result is ignored, so a tap with nothing left to pop simply does
    // nothing.
    IconButton(onClick = { nav.popBackStack() }, content = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.invest_back), tint = Color.White)
    })
    }
}
