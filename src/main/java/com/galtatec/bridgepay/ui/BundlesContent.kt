package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; route arguments in the back-stack entry are ignored,
 * and BundlesScreen gets only vm, nav, composer and 0.
 */
internal class BundlesContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.BundlesScreen(vm, nav) } }
