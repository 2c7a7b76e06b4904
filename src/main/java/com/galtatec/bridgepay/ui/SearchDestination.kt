package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.SearchScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Route body for SearchScreen. It uses the shared view model, so search state there outlives this
 * route body's composition.
 */
internal class SearchDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  public override fun invoke(
    `$this$composable`: AnimatedContentScope,
    it: NavBackStackEntry,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // Call-site data for the composer. Line 199 appears again in the trace label and the two must
    // stay equal.
    sourceInformation(`$composer`, "C199@11103L21:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(-232646768, `$changed`, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:199)")
    }
    SearchScreen(vm, nav)
    // Pairs with the start above, under the same runtime check.
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
