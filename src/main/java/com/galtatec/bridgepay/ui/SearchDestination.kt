/*
 * Connects SearchScreen to navigation. The destination object keeps the app view model and
 * navigation controller, and every invoke composes the search screen with exactly those two, while
 * the animation scope and entry handed in are not passed on.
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
import com.galtatec.bridgepay.ui.screens.SearchScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class SearchDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
  ) {
    sourceInformation(currentComposer, "C199@11103L21:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-232646768, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:199)")
    }
    SearchScreen(vm, nav)
    // Ends the span begun before SearchScreen under the same tracing check, so a traced run shows
    // the screen's composition as one event.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
