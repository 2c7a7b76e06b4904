/*
 * Renders the language screen as a navigation destination and holds only the NavHostController,
 * with no view model.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AuthLanguageDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Going back pops the current entry off the back stack instead of navigating to a fixed
        // route.
        LanguageScreen(onBack = { nav.popBackStack() })
    }
}
