/*
 * Wraps the my requests screen as a destination body, carrying the shared view model and nav
 * controller into every call.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.MyRequestsScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class MyRequestsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The host calls this with its scope and entry; the screen itself receives the view model and
     * controller stored here.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        MyRequestsScreen(vm, nav)
}
