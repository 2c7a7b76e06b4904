/*
 * Adapts the invest and withdraw screen to the destination body shape the navigation host calls
 * with an animation scope and back stack entry.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.InvestWithdrawScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class InvestWithdrawDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Each recomposition renders the screen with the same view model and controller held by this
     * instance.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        InvestWithdrawScreen(vm, nav)
}
