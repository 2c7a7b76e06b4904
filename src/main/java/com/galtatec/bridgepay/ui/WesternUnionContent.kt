package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and entry go unused, so WesternUnionScreen
 * depends only on vm and nav for its state.
 */
internal class WesternUnionContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.WesternUnionScreen(vm, nav, c, 0) } }
