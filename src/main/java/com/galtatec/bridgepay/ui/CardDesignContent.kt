package com.galtatec.bridgepay.ui

/**
 * Serves as a navigation destination body; the scope and back-stack entry are unused, so no route
 * arguments ever reach CardDesignScreen from here.
 */
internal class CardDesignContent(private val vm: com.galtatec.bridgepay.vm.AppViewModel, private val nav: androidx.navigation.NavHostController) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> { override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) { val c = composer; com.galtatec.bridgepay.ui.screens.CardDesignScreen(vm, nav, c, 0) } }
