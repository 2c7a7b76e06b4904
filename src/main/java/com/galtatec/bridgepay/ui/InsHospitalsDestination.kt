/*
 * Holds the view model and navigation controller from construction and hands both unchanged to the
 * hospitals screen whenever this route composes.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.InsHospitalsScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Destination content that shows the insurance hospitals screen. */
internal class InsHospitalsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {

    /**
     * The operator form lets the instance stand in for a composable lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        InsHospitalsScreen(vm, nav)
    }
}
