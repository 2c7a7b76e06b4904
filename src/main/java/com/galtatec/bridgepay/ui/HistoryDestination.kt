/*
 * Wraps the history screen as a navigation destination body, fixing the view model and nav
 * controller once at construction.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.HistoryScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class HistoryDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The operator lets the host call an instance like a function; each call hands the stored view
     * model and controller on.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = HistoryScreen(vm, nav)
}
