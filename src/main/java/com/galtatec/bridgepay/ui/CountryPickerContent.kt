package com.galtatec.bridgepay.ui

/** Country picker. */
internal class CountryPickerContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.CountryPickerScreen(vm, nav, c, 0) } }
