/*
 * Keeps the shared view model and navigation controller from construction and passes both to the
 * screen each time this destination composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.LipaScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the Lipa screen opened on tab 0. */
internal class BuyGoodsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Tab index 0 is chosen here, while PayBillDestination opens the same screen with index 1.
        LipaScreen(vm, nav, 0)
    }
}
