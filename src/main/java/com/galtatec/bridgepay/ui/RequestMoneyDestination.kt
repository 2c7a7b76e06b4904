/*
 * Binds the request money screen to a view model and nav controller so the navigation host can
 * call it as a destination body.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.RequestMoneyScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class RequestMoneyDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Each call from the host renders the screen with the same stored view model and controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        RequestMoneyScreen(vm, nav)
}
