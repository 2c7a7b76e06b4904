/*
 * Adapts CardDesignScreen to the scope-and-entry call shape of a navigation destination, storing
 * vm and nav at construction and passing them through unchanged.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galtatec.bridgepay.ui.screens.CardDesignScreen
import com.galtatec.bridgepay.vm.AppViewModel

internal class CardDesignContent(
    private val vm: AppViewModel,
    private val nav: NavHostController,
) {
    /**
     * Transition scope and back stack entry go unused; the screen receives only the two
     * constructor values.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CardDesignScreen(vm, nav)
    }
}
