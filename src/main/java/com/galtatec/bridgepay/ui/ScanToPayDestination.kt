/*
 * Exposes ScanToPayScreen as a navigation destination. The class carries the app view model and
 * navigation controller, and invoke composes the screen with them, surrounded by trace events that
 * run only when a trace is in progress.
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
import com.galtatec.bridgepay.ui.screens.ScanToPayScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class ScanToPayDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  /**
   * As a composable operator, invoke can only be called from within a composition, such as a
   * navigation destination's content.
   */
  @Composable
  operator fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    sourceInformation(currentComposer, "C194@10803L24:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(1502759158, 0, -1,
          "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:194)")
    }
    ScanToPayScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
