/*
 * Shows the add-favourite screen for one navigation route. The class is built with the shared
 * AppViewModel and NavHostController, and each call of invoke hands those same two objects to
 * AddFavouriteScreen, wrapped in optional Compose trace events.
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
import com.galtatec.bridgepay.ui.screens.AddFavouriteScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class AddFavouriteDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    sourceInformation(currentComposer, "C192@10657L27:AppNav.kt#z6yq1o")
    // The start and end events are each guarded by isTraceInProgress, so when no trace is running
    // only the screen is composed.
    if (isTraceInProgress()) {
      traceEventStart(-1006804876, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:192)")
    }
    AddFavouriteScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
