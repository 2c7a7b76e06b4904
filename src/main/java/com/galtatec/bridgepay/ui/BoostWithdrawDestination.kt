/*
 * Shows BoostWithdrawScreen as a navigation destination, forwarding the AppViewModel and
 * NavHostController given at construction so the screen uses those instances.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.BoostWithdrawScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BoostWithdrawDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * Neither the animation scope nor the back-stack entry is read; only vm and nav are passed.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        BoostWithdrawScreen(vm = vm, nav = nav)
    }
}
