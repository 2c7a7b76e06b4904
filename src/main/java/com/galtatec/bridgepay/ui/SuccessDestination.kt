package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.SuccessScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Route body for SuccessScreen. Because the screen receives the shared view model, any result it
 * shows comes from that model's state, not from route arguments.
 */
internal class SuccessDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  public override fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // Source position is attached before tracing and before the screen call. The line value must
    // match the label in traceEventStart.
    sourceInformation(`$composer`, "C195@10866L22:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-1537426121, `$changed`, -1,
          "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:195)")
    }
    SuccessScreen(vm, nav)
    // The matching end for the section started above. It is only reached after SuccessScreen
    // returns normally.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
