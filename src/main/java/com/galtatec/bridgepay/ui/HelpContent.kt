/*
 * Lets HelpScreen serve as a destination body by storing vm and nav and forwarding them to it
 * whenever the composable invoke runs.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.HelpScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class HelpContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The call signature takes scope and entry only to match the destination shape; neither is
     * passed on.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HelpScreen(vm, nav)
    }
}
