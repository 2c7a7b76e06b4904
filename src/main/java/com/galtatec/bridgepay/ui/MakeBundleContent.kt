/*
 * Turns MakeBundleScreen into a callable destination body, keeping vm and nav from construction
 * and handing both to the screen on every composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.MakeBundleScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class MakeBundleContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Scope and entry are not read, so back stack data is available only through vm or nav.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MakeBundleScreen(vm, nav)
    }
}
