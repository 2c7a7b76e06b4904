/*
 * Presents ReportFraudScreen as a navigation destination by holding the shared AppViewModel and
 * NavHostController. It passes both to the screen each time invoke is composed, with Compose trace
 * events around the call when tracing is on.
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
import com.galtatec.bridgepay.ui.screens.ReportFraudScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class ReportFraudDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    sourceInformation(currentComposer, "C190@10530L26:AppNav.kt#z6yq1o")
    // The key and name given to traceEventStart label this span for the tracer, and the begin and
    // end calls must stay paired around the screen.
    if (isTraceInProgress()) {
      traceEventStart(778598386, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:190)")
    }
    ReportFraudScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
