package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BillPayScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Serves as a navigation destination body: the host calls it with the animation scope and the back
 * stack entry.
 */
internal class BillPayDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Neither scope nor entry is read, so BillPayScreen gets no route arguments and takes
     * everything from the shared view model.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = BillPayScreen(vm, nav)
}
