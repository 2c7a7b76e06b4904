package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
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
internal class AppNavMainFlowClosure2x1x1x9(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Called by the navigation host for this destination; scope and entry are unused, so route
     * arguments never reach the screen.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C125@6196L24:AppNav.kt#z6yq1o")
        // Start is recorded only during tracing and must match the end check below, or trace
        // events become unbalanced.
        if (isTraceInProgress()) {
            traceEventStart(
                -977754936,
                changed,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:125)"
            )
        }
        // With changed set to 0, the screen skips no work based on this caller.
        InvestTncScreen(vm, nav, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
