package com.galtatec.bridgepay.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavController

// Navigation icon of the top bar: pops the back stack
internal class BridgeInvestBridgeInvestScreenClosure4x1(
    internal val nav: NavController
) : Function2<Composer, Int, Unit> {
    /**
     * Compose calls this with its composer and a changed bitmask.
     */
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
    // Back only pops the stack, so the previous screen shows again.
    IconButton(onClick = { nav.popBackStack() }, content = `ComposableSingletons$BridgeInvestKt`.lambda_2)
    }
}
