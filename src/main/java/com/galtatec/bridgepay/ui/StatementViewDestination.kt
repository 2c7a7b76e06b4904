/*
 * Shows the statement view as one navigation destination: invoke draws StatementViewScreen with
 * the view model and controller held by this instance. Source information for Compose tooling is
 * recorded first, and a labelled trace section surrounds the screen when tracing is active.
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

import com.galtatec.bridgepay.ui.screens.StatementViewScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class StatementViewDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        sourceInformation(currentComposer, "C202@11305L28:AppNav.kt#z6yq1o")
        if (isTraceInProgress()) {
            traceEventStart(
                -763268013,
                0,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:202)"
            )
        }
        // Both arguments come from the constructor rather than from the back stack entry.
        StatementViewScreen(vm, nav)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
