/*
 * Places SendToManyAmountsScreen in the navigation graph and hands it the shared view model and
 * navigation controller held by this class. The call is bracketed by Compose trace start and end
 * events whenever tracing is active.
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
import com.galtatec.bridgepay.ui.screens.SendToManyAmountsScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class SendToManyAmountsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    sourceInformation(currentComposer, "C193@10732L32:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(247977141, 0, -1,
          "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:193)")
    }
    // Both arguments are the constructor's fields, so this screen and any other destination built
    // with the same objects see the same view model state.
    SendToManyAmountsScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
