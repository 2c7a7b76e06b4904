package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the caller's changed flags are not forwarded, and
 * PayPalScreen always receives 0 with the shared vm and nav.
 */
internal class PayPalContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.PayPalScreen(vm, nav) } }
