package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope, entry and changed flags are unused, and
 * HelpScreen gets vm, nav, composer and 0.
 */
internal class HelpContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.HelpScreen(vm, nav) } }
