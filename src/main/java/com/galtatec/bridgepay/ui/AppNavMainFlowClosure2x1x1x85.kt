package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galtatec.bridgepay.ui.screens.PromoDetailScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Navigation destination content that shows the promo detail screen; the back stack entry and
 * scope are received but not read.
 */
internal class AppNavMainFlowClosure2x1x1x85(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C201@11234L26:AppNav.kt#z6yq1o")
        // Start and end trace events bracket only the screen call; moving either check breaks the
        // pairing in a running trace.
        if (isTraceInProgress()) {
            traceEventStart(
                -2018050030,
                changed,
                -1,
                "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:201)"
            )
        }
        // A changed mask of 0 makes the screen treat its arguments as uncertain and recompose.
        PromoDetailScreen(vm, nav, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
