/*
 * Shows the notifications list as one navigation destination, drawing NotificationsScreen with the
 * view model and controller held since construction. The invoke operator records source
 * information for Compose tooling, opens a trace section if tracing is on, draws the screen, and
 * then closes the section under the same check.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtatec.bridgepay.ui.screens.NotificationsScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class NotificationsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Records this group's source location for Compose tooling; it does not change what is
        // drawn.
        sourceInformation(currentComposer, "C200@11169L28:AppNav.kt#z6yq1o")
        if (isTraceInProgress()) {
            traceEventStart(
                1022135249,
                0,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:200)"
            )
        }
        // The screen reads everything it shows from the shared view model.
        NotificationsScreen(vm, nav)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
