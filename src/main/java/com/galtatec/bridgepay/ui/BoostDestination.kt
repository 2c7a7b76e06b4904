/*
 * Shows BoostScreen as a navigation destination, passing the view model and navigation controller
 * this object was built with on every composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BoostScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BoostDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * The signature takes the scope and entry a route's content receives, though neither is used.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BoostScreen(vm = vm, nav = nav)
    }
}
