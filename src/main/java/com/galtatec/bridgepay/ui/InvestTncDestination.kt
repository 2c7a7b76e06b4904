/*
 * Shows the investment terms screen as one navigation destination: invoke receives the animated
 * content scope and back stack entry that destination content is given, and draws InvestTncScreen
 * with the view model and controller passed to the constructor. When a trace is running, the
 * screen's composition is wrapped in a labelled trace section.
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

import com.galtatec.bridgepay.ui.screens.InvestTncScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Navigation destination content that shows the invest terms screen.
 */
internal class InvestTncDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        sourceInformation(currentComposer, "C125@6196L24:AppNav.kt#z6yq1o")
        // Trace start and trace end each have their own check, so neither event is emitted while
        // tracing is off.
        if (isTraceInProgress()) {
            traceEventStart(
                -977754936,
                0,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:125)"
            )
        }
        InvestTncScreen(vm, nav)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
