/*
 * Composes BriaScreen as a navigation destination, passing along the view model and navigation
 * controller captured in the constructor. The animation scope and the back-stack entry are not
 * passed on to the screen.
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
import com.galtatec.bridgepay.ui.screens.BriaScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class BriaDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  /**
   * The operator invoke lets an instance be called like a function. Its two parameters match the
   * receiver and argument of the content lambda that navigation-compose's composable builder
   * takes.
   */
  @Composable
  operator fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    sourceInformation(currentComposer, "C198@11046L19:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-1487428785, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:198)")
    }
    BriaScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
