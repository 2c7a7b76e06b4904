package com.galtatec.bridgepay.ui

import com.galtatec.bridgepay.ui.screens.InvestProfileScreen
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Serves as the navigation destination body for the invest profile route, using the same vm and
 * nav instances that are passed to the other screens.
 */
internal class InvestProfileContent(
    private val vm: AppViewModel,
    private val nav: androidx.navigation.NavHostController
) : kotlin.jvm.functions.Function4<androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry, androidx.compose.runtime.Composer, Int, Unit> {
    /**
     * The scope and entry go unused here, and the changed flags are dropped.
     */
    override fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry, composer: androidx.compose.runtime.Composer, changed: Int) {
        val c = composer
        // This always passes 0, never the caller's changed value.
        InvestProfileScreen(vm, nav, c, 0)
    }
}
