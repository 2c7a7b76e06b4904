/*
 * Shows BoostLockScreen as a navigation destination, forwarding the AppViewModel and
 * NavHostController supplied when this object was constructed, unchanged.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BoostLockScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BoostLockDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Ignores the animation scope and back-stack entry, so route arguments never reach
     * BoostLockScreen.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BoostLockScreen(vm = vm, nav = nav)
    }
}
