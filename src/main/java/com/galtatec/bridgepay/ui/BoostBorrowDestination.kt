/*
 * Shows BoostBorrowScreen as a navigation destination, forwarding the AppViewModel and
 * NavHostController given at construction, so its state and navigation come from those instances.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BoostBorrowScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BoostBorrowDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Both parameters are unused; only the stored vm and nav reach the screen.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BoostBorrowScreen(vm = vm, nav = nav)
    }
}
