/*
 * Presents the transaction detail screen as a destination body bound to one view model and nav
 * controller for its lifetime.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.TxnDetailScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class TxnDetailDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The screen gets the stored view model and controller rather than the back stack entry passed
     * to this call.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = TxnDetailScreen(vm, nav)
}
