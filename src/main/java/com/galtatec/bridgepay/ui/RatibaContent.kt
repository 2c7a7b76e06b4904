package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and entry are ignored, and RatibaScreen
 * always receives 0 instead of the caller's changed flags.
 */
internal class RatibaContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.RatibaScreen(vm, nav, c, 0) } }
