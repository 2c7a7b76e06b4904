/*
 * Presents the language screen as a destination body that needs only the nav controller.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class MainLanguageDestination(
    private val nav: NavHostController
) {
    /**
     * The callback pops the back stack, so the screen returns to the prior destination when it
     * fires.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = LanguageScreen({ nav.popBackStack() })
}
