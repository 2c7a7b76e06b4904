package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the caller's changed flags are not forwarded, and
 * PayPalScreen always receives 0 with the shared vm and nav.
 */
internal class PayPalContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.PayPalScreen(vm, nav, c, 0) } }
