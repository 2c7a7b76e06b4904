/*
 * Wraps ContactsScreen for the navigation graph. The instance keeps one AppViewModel and one
 * NavHostController, and each composition of invoke passes both straight to the screen inside an
 * optional trace span.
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
import com.galtatec.bridgepay.ui.screens.ContactsScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class ContactsDestination(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Records source-location data for Compose tooling before any content is emitted.
    sourceInformation(currentComposer, "C191@10596L23:AppNav.kt#z6yq1o")
    if (isTraceInProgress()) {
      traceEventStart(2033380403, 0, -1, "com.galtatec.bridgepay.ui.MainFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:191)")
    }
    ContactsScreen(vm, nav)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
