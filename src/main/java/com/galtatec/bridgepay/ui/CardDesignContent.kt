package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and back-stack entry are unused, so no route
 * arguments ever reach CardDesignScreen from here.
 */
internal class CardDesignContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.CardDesignScreen(vm, nav) } }
