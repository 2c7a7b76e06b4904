/*
 * Shows BillManagerScreen as a navigation destination, handing it the view model and navigation
 * controller held since construction rather than creating its own.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BillManagerScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BillManagerDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * The scope and back-stack entry are accepted and ignored, so no route arguments reach the
     * screen.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BillManagerScreen(vm = vm, nav = nav)
    }
}
