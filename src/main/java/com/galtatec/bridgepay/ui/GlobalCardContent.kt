package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body with the (AnimatedContentScope, NavBackStackEntry,
 * Composer, Int) shape; it ignores the scope and the back-stack entry, and the screen reads
 * everything from vm.
 */
internal class GlobalCardContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.GlobalCardScreen(vm, nav) } }
