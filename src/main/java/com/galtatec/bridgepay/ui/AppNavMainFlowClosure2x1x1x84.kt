package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtatec.bridgepay.ui.screens.NotificationsScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Navigation destination content that shows the notifications screen, built from the shared view
 * model and nav controller.
 */
internal class AppNavMainFlowClosure2x1x1x84(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C200@11169L28:AppNav.kt#z6yq1o")
        // Trace markers are only emitted while a trace is running, so the start and end checks
        // must stay paired around the screen call.
        if (isTraceInProgress()) {
            traceEventStart(
                1022135249,
                changed,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:200)"
            )
        }
        // Passes 0 as the changed mask, so the screen never skips on unchanged arguments from this
        // call.
        NotificationsScreen(vm, nav, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
