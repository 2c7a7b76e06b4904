package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtatec.bridgepay.ui.screens.VerifyStatementScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Navigation destination content that shows the verify statement screen; its arguments come only
 * from the held view model and controller.
 */
internal class AppNavMainFlowClosure2x1x1x87(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C203@11380L30:AppNav.kt#z6yq1o")
        // Tracing runs only while a trace is in progress, keeping normal composition free of the
        // event calls around the screen.
        if (isTraceInProgress()) {
            traceEventStart(
                491514004,
                changed,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:203)"
            )
        }
        // The changed mask is always 0 here, so parameter comparisons inside the screen decide
        // skipping.
        VerifyStatementScreen(vm, nav, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
