/*
 * Stores the shared view model and navigation controller once, then hands them to the screen
 * whenever this destination is composed.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.GrowScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the grow screen. */
internal class GrowDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * Being an operator, invoke lets the route call the instance like a composable function.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        GrowScreen(vm, nav)
    }
}
