/*
 * Binds the KYC screen to a fixed view model and nav controller so the host can invoke it as a
 * destination body.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.KycScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class KycDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Called as a function by the host; the screen gets only the two stored references.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = KycScreen(vm, nav)
}
