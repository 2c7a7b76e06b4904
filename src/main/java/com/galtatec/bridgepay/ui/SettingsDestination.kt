/*
 * Wraps the settings screen as a callable destination body, keeping the view model and controller
 * it passes through.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.SettingsScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class SettingsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The operator form lets the host call the instance directly; the screen receives the two
     * stored references.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = SettingsScreen(vm, nav)
}
