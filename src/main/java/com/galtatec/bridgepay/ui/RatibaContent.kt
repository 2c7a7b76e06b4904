package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.RatibaScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Serves as a navigation destination body; the scope and entry are ignored, and RatibaScreen
 * gets only vm and nav.
 */
internal class RatibaContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RatibaScreen(vm, nav)
    }
}
