/*
 * Renders InsuranceScreen as a navigation destination, passing it the AppViewModel and
 * NavHostController supplied when the destination object is built.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.InsuranceScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class InsuranceDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The screen gets the controller itself, so it drives its own navigation rather than
        // through callbacks.
        InsuranceScreen(vm, nav)
    }
}
