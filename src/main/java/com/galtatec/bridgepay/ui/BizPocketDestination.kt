/*
 * Shows LipaScreen as a navigation destination with the stored view model and navigation
 * controller plus a fixed third argument, unlike the plain pass-through destinations.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.LipaScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BizPocketDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // The 2 is passed positionally as a constant and is never taken from the back-stack entry.
        LipaScreen(vm = vm, nav = nav, 2)
    }
}
