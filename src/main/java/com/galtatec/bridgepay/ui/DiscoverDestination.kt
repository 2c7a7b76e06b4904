/*
 * Holds the view model and navigation controller given at construction and forwards them to the
 * screen on every composition of the route.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.DiscoverScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the discover screen. */
internal class DiscoverDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * The invoke operator lets an instance be called directly as the route's composable content.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DiscoverScreen(vm, nav)
    }
}
