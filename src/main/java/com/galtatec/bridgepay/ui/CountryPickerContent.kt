/*
 * Holds the shared view model and nav controller so the country picker screen can be called
 * wherever a destination body taking scope and entry is expected.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.CountryPickerScreen
import com.galtatec.bridgepay.vm.AppViewModel

/** Country picker. */
internal class CountryPickerContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * The scope and entry arguments are not forwarded, so the picker cannot see route arguments
     * directly.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CountryPickerScreen(vm, nav)
    }
}
