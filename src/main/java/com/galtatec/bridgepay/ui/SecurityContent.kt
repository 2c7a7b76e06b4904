/*
 * Exposes SecurityScreen as a destination body: vm and nav are stored once at construction and
 * supplied to the screen on each composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.SecurityScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class SecurityContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Scope and entry exist only to fit the destination call shape and are not forwarded to the
     * screen.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SecurityScreen(vm, nav)
    }
}
