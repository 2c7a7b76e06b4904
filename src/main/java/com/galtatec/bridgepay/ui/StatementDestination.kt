/*
 * Adapts the statement screen to the destination body shape, fixing the view model and nav
 * controller that every call forwards.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.StatementScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class StatementDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Called by the host with its scope and entry, it renders the screen with the stored view
     * model and controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = StatementScreen(vm, nav)
}
