/*
 * Makes ReceiptScreen reachable as a navigation destination. The class stores the app's view model
 * and navigation controller, and invoke forwards them unchanged to the screen between optional
 * trace markers.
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
import com.galtatec.bridgepay.ui.screens.ReceiptScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class ReceiptDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    sourceInformation(currentComposer, "C197@10988L22:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(1552756494, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:197)")
    }
    // The screen gets only vm and nav; no value from the back-stack entry is forwarded to it.
    ReceiptScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
