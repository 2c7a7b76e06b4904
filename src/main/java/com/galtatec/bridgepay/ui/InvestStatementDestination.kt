/*
 * Binds InvestStatementScreen into navigation, giving it the view model and navigation controller
 * held by this class. The back-stack entry's arguments are not read here.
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
import com.galtatec.bridgepay.ui.screens.InvestStatementScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class InvestStatementDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    sourceInformation(currentComposer, "C124@6124L30:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(2062430343, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:124)")
    }
    InvestStatementScreen(vm, nav)
    // The end event is emitted only when tracing is active, mirroring the guarded start above, so
    // the span opened before the screen is closed after it.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
