package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.ReverseScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Route body for ReverseScreen. It forwards the shared view model and controller, so the screen's
 * navigation acts on the same controller as every other route.
 */
internal class ReverseDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  public override fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // This is recorded before tracing so the composer has the call-site data for the screen's
    // group.
    sourceInformation(`$composer`, "C196@10927L22:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-282644104, `$changed`, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:196)")
    }
    ReverseScreen(vm, nav)
    // Balances the start above. Both calls share one condition so they appear together or not at
    // all.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
