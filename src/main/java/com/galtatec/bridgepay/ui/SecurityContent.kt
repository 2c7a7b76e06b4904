package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; any route arguments are ignored, and SecurityScreen
 * works only with the shared vm and nav.
 */
internal class SecurityContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.SecurityScreen(vm, nav) } }
