/*
 * Shows BridgeBoostScreen as a navigation destination, passing the stored view model and
 * navigation controller straight through on each composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BridgeBoostScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BridgeBoostDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Accepts the scope and back-stack entry a route's content receives, though the body uses
     * neither of them.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BridgeBoostScreen(vm = vm, nav = nav)
    }
}
