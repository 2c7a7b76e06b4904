package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and entry go unused, so WesternUnionScreen
 * depends only on vm and nav for its state.
 */
internal class WesternUnionContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.WesternUnionScreen(vm, nav) } }
