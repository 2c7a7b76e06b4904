/*
 * Checks home for a second account, which unlocks with PIN 4321, holds 8,000 and gets the prompt
 * to verify a tier1 wallet. The second test reaches the international hub from the full
 * quick-action list.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000002")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsTheBalanceHidesItOnRequestAndAsksATier1WalletToVerify() { with(compose) {
        "4321".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        waitForText("KES 8,000.00")
        waitForText(str(R.string.home_verify_title_default))
        onNodeWithContentDescription(str(R.string.home_show_hide_balance)).performClick()
        // Hiding masks the digits while keeping the currency.
        waitForText("KES ••••••")
        waitForNoText("KES 8,000.00")
        tap(str(R.string.home_edit_quick_actions))
        waitForText("Edit Quick Actions")
    } }

    @Test
    fun aSelectedQuickActionPastTheScreenEdgeOnViewAllCanBeTapped() { with(compose) {
        "4321".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        tap(str(R.string.home_view_all))
        waitForText("Send Abroad")
        // The label breaks over two lines, so the content description holds a newline. The first
        // matching node is clicked, and reaching the international intro proves the tap went
        // through.
        onAllNodesWithContentDescription("Send\nAbroad")[0].shown().performClick()
        waitForText(str(R.string.global_intl_intro))
    } }
}
