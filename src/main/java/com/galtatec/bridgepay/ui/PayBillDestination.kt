/*
 * Stores the view model and navigation controller once and passes both to the screen, with a fixed
 * starting tab, on each composition.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.LipaScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the Lipa screen opened on tab 1. */
internal class PayBillDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Tab index 1 is chosen here; BuyGoodsDestination shows the same screen with index 0.
        LipaScreen(vm, nav, 1)
    }
}
