package com.galtatec.bridgepay.ui

/** Country picker. */
internal class CountryPickerContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) { @androidx.compose.runtime.Composable operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) { com.galtatec.bridgepay.ui.screens.CountryPickerScreen(vm, nav) } }
