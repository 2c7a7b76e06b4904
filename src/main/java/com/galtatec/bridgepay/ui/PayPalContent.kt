/*
 * Wraps PayPalScreen for navigation by capturing the shared view model and nav controller and
 * forwarding them each time the invoke composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.PayPalScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class PayPalContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Neither the transition scope nor the back stack entry is passed on; the screen gets only vm
     * and nav.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PayPalScreen(vm, nav)
    }
}
