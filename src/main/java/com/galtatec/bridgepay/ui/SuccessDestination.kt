/*
 * Renders SuccessScreen for its navigation route, passing the view model and navigation controller
 * stored at construction. The animation scope and back-stack entry are received but not handed to
 * the screen.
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
import com.galtatec.bridgepay.ui.screens.SuccessScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class SuccessDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    sourceInformation(currentComposer, "C195@10866L22:AppNav.kt#z6yq1o")
    // Because of the isTraceInProgress guard, this start event and the matching end after the
    // screen are skipped entirely when no trace is being recorded.
    if (isTraceInProgress()) {
      traceEventStart(-1537426121, 0, -1,
          "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:195)")
    }
    SuccessScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
