/*
 * Shows AirtimeScreen as a navigation destination, passing along the AppViewModel and
 * NavHostController supplied at construction, so the screen works on those same instances.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.AirtimeScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class AirtimeDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        AnimatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        AirtimeScreen(vm = vm, nav = nav)
    }
}
