/*
 * Shows the statement verification screen as one navigation destination: invoke draws
 * VerifyStatementScreen with the view model and controller this instance was built with. Source
 * information for Compose tooling is recorded on entry, and the screen's composition is bracketed
 * by trace events that fire only when a trace is in progress.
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

import com.galtatec.bridgepay.ui.screens.VerifyStatementScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class VerifyStatementDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        sourceInformation(currentComposer, "C203@11380L30:AppNav.kt#z6yq1o")
        // The label string passed here identifies this section in a captured trace.
        if (isTraceInProgress()) {
            traceEventStart(
                491514004,
                0,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:203)"
            )
        }
        VerifyStatementScreen(vm, nav)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
