/*
 * Binds the view model and nav controller to InvestProfileScreen so that it can be composed
 * through an invoke taking a transition scope and back stack entry.
 */
package com.galtatec.bridgepay.ui

import com.galtatec.bridgepay.ui.screens.InvestProfileScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class InvestProfileContent(
    private val vm: AppViewModel,
    private val nav: androidx.navigation.NavHostController
) {
    /**
     * The scope and entry go unused here.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        // Passes only the stored pair, so route arguments reach the screen just through vm or nav.
        InvestProfileScreen(vm, nav)
    }
}
