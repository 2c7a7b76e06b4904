/*
 * Shows BridgeInvestScreen as a navigation destination, forwarding the AppViewModel and
 * NavHostController supplied at construction without reading anything from the route.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BridgeInvestScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BridgeInvestDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Both parameters go unused, so the screen depends only on the stored vm and nav.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BridgeInvestScreen(vm = vm, nav = nav)
    }
}
