/*
 * Wraps BundlesScreen as a navigation destination body by capturing the view model and nav
 * controller once and handing both to the screen on each composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BundlesScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BundlesContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Scope and entry are not read, so route arguments reach the screen only through vm or nav.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BundlesScreen(vm, nav)
    }
}
