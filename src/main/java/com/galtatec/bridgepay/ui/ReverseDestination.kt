/*
 * Supplies the reverse screen to the navigation graph. ReverseScreen is composed with the view
 * model and navigation controller fixed at construction, inside a trace span that exists only
 * while Compose tracing runs.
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
import com.galtatec.bridgepay.ui.screens.ReverseScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Both constructor values are private and read-only, so one instance always renders with the same
 * view model and controller.
 */
internal class ReverseDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    sourceInformation(currentComposer, "C196@10927L22:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-282644104, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:196)")
    }
    ReverseScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
