/*
 * Shows CostCalculatorScreen as a navigation destination, handing it the view model and navigation
 * controller this object was constructed with, unchanged.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.CostCalculatorScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class CostCalculatorDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    /**
     * The scope and back-stack entry match a route's content parameters but are ignored, so no
     * route arguments reach the calculator.
     */
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        CostCalculatorScreen(vm = vm, nav = nav)
    }
}
