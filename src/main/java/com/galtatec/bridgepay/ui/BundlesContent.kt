package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; route arguments in the back-stack entry are ignored,
 * and BundlesScreen gets only vm, nav, composer and 0.
 */
internal class BundlesContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.BundlesScreen(vm, nav, c, 0) } }
