package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and entry are ignored, and RatibaScreen
 * gets only vm and nav.
 */
internal class RatibaContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.RatibaScreen(vm, nav) } }
