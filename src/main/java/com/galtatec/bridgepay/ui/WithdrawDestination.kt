/*
 * Keeps the shared view model and navigation controller from construction and passes them to the
 * withdraw screen each time this destination composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.WithdrawScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the withdraw screen. */
internal class WithdrawDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * Being an operator, invoke lets the route call this instance in place of a lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        WithdrawScreen(vm, nav)
    }
}
