/*
 * Adapts WesternUnionScreen to the navigation destination call shape, holding vm and nav privately
 * and passing both straight through when invoked.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.WesternUnionScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class WesternUnionContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The entry is ignored, so route arguments reach the screen only through the view model or nav
     * controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WesternUnionScreen(vm, nav)
    }
}
