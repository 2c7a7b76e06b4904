/*
 * Checks the home hub's quick actions, notification bell, search, deals, mini-app catalogue and
 * assistant on a seeded account. The rule's setup block changes the account on the server before
 * MainActivity launches. It leaves two quick actions and an outgoing send of 500, so home reads
 * 24,500 and a payment notification exists. Every test unlocks with PIN 1234 first.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeHubTest {
    /**
     * With order 0 this block runs before the compose rule launches the activity, so the first
     * home load already sees its changes.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001") { s ->
        val a = s.accounts.getValue("254700000001")
        a.quickActions = listOf("send", "paybill")
        // The balance is lowered separately from the recorded transaction so the two agree: 25,000
        // − 500 = 24,500.
        a.balance -= 500.0
        s.record(a, "send", 500.0, 0.0, "out", "Brian Otieno", "254700000002")
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun AppRule.unlock() {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
    }

    @Test
    fun aSavedQuickActionsSetShowsOnHome() { with(compose) {
        unlock()
        waitForText("KES 24,500.00")
        // The saved set holds only send and paybill, so Chamas is absent at first.
        waitForNoText("Chamas")
        tap(str(R.string.home_edit_quick_actions))
        tap("Chamas")
        tap("Save")
        waitForText(str(R.string.home_quick_actions))
        waitForText("Chamas")
        // The new action is appended after the saved two, and the order is kept on the server.
        assertEquals(listOf("send", "paybill", "chama"), standIn.server.accounts.getValue("254700000001").quickActions)
    } }

    @Test
    fun theBellCountsUnreadNotificationsIncludingPaymentsAndMarkAllReadClearsIt() { with(compose) {
        unlock()
        // The unread count of 4 includes the payment notification from the seeded send.
        waitForText("4")
        onNodeWithContentDescription(str(R.string.home_alerts)).performClick()
        waitForText("Payment sent")
        waitForText("KES 500.00 to Brian Otieno", substring = true)
        tap(str(R.string.notif_mark_all_read))
        onNodeWithContentDescription(str(R.string.notif_back)).performClick()
        waitForText(str(R.string.home_quick_actions))
        // After everything is marked read, the badge with 4 is gone.
        waitForNoText("4")
    } }

    @Test
    fun searchFindsAScreenKeepsTheSearchUntilClearedAndSaysWhenNothingMatches() { with(compose) {
        unlock()
        tap(str(R.string.home_search_services))
        waitForText(str(R.string.search_recent_empty))
        onNode(hasSetTextAction()).performTextReplacement("alerts")
        tap("Notifications")
        waitForText(str(R.string.notif_mark_all_read))
        onNodeWithContentDescription(str(R.string.notif_back)).performClick()
        // Clearing the query shows recent searches, which now hold "alerts" from the search that
        // opened a result.
        onNode(hasSetTextAction()).performTextReplacement("")
        waitForText("alerts")
        tap(str(R.string.search_clear_all))
        waitForText(str(R.string.search_recent_empty))
        onNode(hasSetTextAction()).performTextReplacement("xyzzy")
        // A query matching nothing shows the no-results message quoting it.
        waitForText(str(R.string.search_no_results, "xyzzy"))
    } }

    @Test
    fun aHomeDealOpensItsDetail() { with(compose) {
        unlock()
        tap("Zero fees on your first 5 sends")
        waitForText(str(R.string.promo_how_to_apply))
        waitForText("New this month", substring = true)
        waitForText(str(R.string.promo_cta_send))
    } }

    @Test
    fun miniAppsOpenFromHomeAndFromADiscoverCategory() { with(compose) {
        unlock()
        tap(str(R.string.miniapps_title))
        waitForText("BridgeInvest")
        onNodeWithContentDescription(str(R.string.miniapps_back)).performClick()
        tap("Travel")
        waitForText("Kenya Airways")
        tap("Travel")
        // The catalogue opens on the category asked for, so an entry from another category is not
        // listed.
        waitForText(str(R.string.miniapps_subtitle))
        waitForText("Madaraka Express")
        waitForNoText("BridgeInvest")
        // A chip tapped there wins over the category asked for.
        tap(str(R.string.miniapps_cat_financial))
        waitForText("BridgeInvest")
        waitForNoText("Madaraka Express")
    } }

    @Test
    fun briaAnswersFromTheAccountsOwnData() { with(compose) {
        unlock()
        tap(str(R.string.home_ask_bria))
        waitForText("Hi Amina, I'm Bria.", substring = true)
        tap("What's my balance?")
        // The answer uses the seeded balance of 24,500.
        waitForText("Your balance is KES 24,500.00.")
        onNode(hasSetTextAction()).performTextReplacement("show my last transactions")
        onNodeWithContentDescription(str(R.string.bria_send)).performClick()
        // The recent-transactions reply lists the seeded send as an outgoing 500.
        waitForText("-KES 500.00 Brian Otieno", substring = true)
    } }
}
