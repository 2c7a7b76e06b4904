/*
 * Shows promo details as one navigation destination: invoke draws PromoDetailScreen with the view
 * model and controller given to the constructor, so every display of this destination shares those
 * same two objects. The screen call sits between a trace start and a trace end, and each runs only
 * while a trace is in progress.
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

import com.galtatec.bridgepay.ui.screens.PromoDetailScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class PromoDetailDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        sourceInformation(currentComposer, "C201@11234L26:AppNav.kt#z6yq1o")
        if (isTraceInProgress()) {
            traceEventStart(
                -2018050030,
                0,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:201)"
            )
        }
        // The screen reads the selected promo from the shared view model.
        PromoDetailScreen(vm, nav)
        // Ends the trace section opened above, under the same tracing check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
