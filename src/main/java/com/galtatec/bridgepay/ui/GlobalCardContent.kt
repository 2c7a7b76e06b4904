/*
 * Bridges GlobalCardScreen into navigation: the two constructor values are kept private and
 * passed, as they are, each time the destination composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.GlobalCardScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class GlobalCardContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Neither scope nor entry reaches the screen, so any per-destination data must come through vm
     * or nav.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        GlobalCardScreen(vm, nav)
    }
}
