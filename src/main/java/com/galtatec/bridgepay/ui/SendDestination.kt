/*
 * Captures the shared view model and navigation controller at construction and hands them to the
 * send screen whenever the route composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.SendScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the send money screen. */
internal class SendDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * Declared as an operator so the instance can be invoked like a composable function.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SendScreen(vm, nav)
    }
}
