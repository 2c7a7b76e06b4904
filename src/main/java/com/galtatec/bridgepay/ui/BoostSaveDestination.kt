/*
 * Shows BoostSaveScreen as a navigation destination, handing it the view model and navigation
 * controller held in private fields since construction.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BoostSaveScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BoostSaveDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Takes a scope and back-stack entry in the route-content shape but reads neither parameter.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BoostSaveScreen(vm = vm, nav = nav)
    }
}
