/*
 * Keeps the view model and navigation controller supplied at construction and passes both
 * unchanged to the claims screen each time the route composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.InsClaimsScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the insurance claims screen. */
internal class InsClaimsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * The invoke operator makes the instance callable as the route's content.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        InsClaimsScreen(vm, nav)
    }
}
