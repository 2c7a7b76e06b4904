/*
 * Renders WelcomeScreen as a navigation destination that holds only the NavHostController, with no
 * view model.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.WelcomeScreen

internal class WelcomeDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Only the controller is passed, so this screen's sole link to the rest of the app is
        // navigation.
        WelcomeScreen(nav)
    }
}
