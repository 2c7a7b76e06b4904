/*
 * Adapts the profile screen to the navigation host's destination signature, holding the view model
 * and controller it forwards.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.ProfileScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class ProfileDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Invoking an instance draws the profile screen with the references given at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = ProfileScreen(vm, nav)
}
