package com.galtatec.bridgepay

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TradeTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule launches
     * MainActivity; the number must match the one amina looks up.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read fetches the account afresh and sees the balance after the orders;
     * getValue throws if the number has no account.
     */
    private val amina get() = standIn.server.accounts.getValue("254700000001")

    private fun AppRule.unlock() {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
    }

    /** Unlocks, opens BridgeTrade from home's mini-apps page and goes through the onboarding to the opt-in form. */
    private fun AppRule.openTrade() {
        unlock()
        tap(str(R.string.miniapps_title))
        waitForText(str(R.string.miniapps_subtitle))
        // The scrollable container on the mini-apps page is found by what it holds, then scrolled
        // until the BridgeTrade tile is in view so it can be tapped.
        onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText(str(R.string.miniapps_pay_buy_stream))))
            .performScrollToNode(hasText("BridgeTrade"))
        tap("BridgeTrade")
        unlock() // a mini-app tile locks the app before it opens
        tap(str(R.string.trade_next))
        tap(str(R.string.trade_start_trading))
        // The onboarding is done once the opt-in form's heading shows.
        waitForText(str(R.string.trade_before_you_start))
    }

    private fun AppRule.optIn() {
        openTrade()
        type(str(R.string.trade_source_of_funds), "Salary")
        type(str(R.string.trade_occupation_q), "Teacher")
        tap(str(R.string.trade_risk_accept))
        tap(str(R.string.trade_proceed))
        // The market line holds more than this text, so it is matched as a substring.
        waitForText(str(R.string.trade_market_open), substring = true)
    }

    /** Opens the order sheet of [ticker], fills the side and quantity and confirms with [pin]. */
    private fun AppRule.order(ticker: String, sell: Boolean, quantity: Int, pin: String = "1234") {
        tap(ticker)
        // Buy is the default side; only a sell needs the side tapped.
        if (sell) tap(str(R.string.trade_sell))
        type(str(R.string.trade_quantity_shares), quantity.toString())
        type(str(R.string.mflow_enter_pin), pin)
        // The confirm button's label carries the ticker, e.g. the buy label formatted with "SCOM".
        tap(str(if (sell) R.string.trade_sell_ticker else R.string.trade_buy_ticker, ticker))
    }

    @Test
    fun optingInAfterTheOnboardingOpensTheTradingHomeWithMarketAndEvents() { with(compose) {
        openTrade()
        type(str(R.string.trade_source_of_funds), "Salary")
        type(str(R.string.trade_occupation_q), "Teacher")
        // Both fields filled is not enough: proceed stays disabled until the risk statement is
        // accepted.
        onNodeWithText(str(R.string.trade_proceed)).assertIsNotEnabled()
        tap(str(R.string.trade_risk_accept))
        onNodeWithText(str(R.string.trade_proceed)).assertIsEnabled()
        tap(str(R.string.trade_proceed))
        waitForText(str(R.string.trade_market_open), substring = true)
        waitForText(str(R.string.trade_no_pending_orders))
        waitForText("Final dividend of KES 1.20 per share")
        tap(str(R.string.trade_nav_account))
        waitForText("CDS account CDS-700000001")
    } }

    @Test
    fun securitiesAreSearchedFilteredAndStarredIntoTheWatchlistWhoseRowOpensTheOrderSheet() { with(compose) {
        optIn()
        tap(str(R.string.trade_nav_trade))
        waitForText("SCOM")
        type(str(R.string.trade_search_placeholder), "group")
        // The search "group" hides SCOM but keeps EQTY, and the gainers filter below then hides
        // EQTY and leaves KCB.
        waitForNoText("SCOM")
        waitForText("EQTY")
        tap(str(R.string.trade_filter_gainers))
        waitForNoText("EQTY")
        waitForText("KCB")
        // The star has no text, so it is found by its content description, the watch label
        // followed by the ticker.
        onNodeWithContentDescription("${str(R.string.trade_watch)} KCB").performClick()
        tap(str(R.string.trade_nav_home))
        waitForText(str(R.string.trade_watch))
        tap("KCB Group") // the watchlist row opens the same order sheet
        waitForText("KCB Group (KCB)")
        waitForText(str(R.string.trade_buy_ticker, "KCB"))
    } }

    @Test
    fun aBuyTakesPriceAndFeeFromTheWallet() { with(compose) {
        optIn()
        tap(str(R.string.trade_nav_trade))
        order("SCOM", sell = false, quantity = 100)
        waitForText(str(R.string.vm_order_filled, "Buy", "Safaricom"))
        // From 25,000, a buy of 100 SCOM takes 1,850 (18.50 a share) plus a fee of 27.75; the
        // delta absorbs floating-point error.
        assertEquals(25_000.0 - 1_850.0 - 27.75, amina.balance, 0.001)
    } }

    @Test
    fun ordersWithAWrongPinOverTheBalanceOrOverTheSharesHeldAreRefused() { with(compose) {
        optIn()
        tap(str(R.string.trade_nav_trade))
        // PIN 9999 is not the account's 1234; cancel closes the sheet before the next order opens
        // another.
        order("SCOM", sell = false, quantity = 10, pin = "9999")
        waitForText("Wrong PIN")
        tap(str(R.string.trade_cancel))
        order("BAT", sell = false, quantity = 100)
        waitForText("Insufficient balance", substring = true)
        tap(str(R.string.trade_cancel))
        order("KCB", sell = true, quantity = 5)
        waitForText("You hold only 0 shares of KCB Group")
        // After three refused orders the balance is still the starting 25,000, so a refusal takes
        // nothing.
        assertEquals(25_000.0, amina.balance, 0.001)
    } }

    @Test
    fun optingOutFromTheAccountTabReturnsToTheOnboarding() { with(compose) {
        optIn()
        tap(str(R.string.trade_nav_account))
        tap(str(R.string.trade_opt_out))
        tap(str(R.string.trade_opt_out_confirm))
        waitForText(str(R.string.vm_opted_out_bridgetrade))
        // The onboarding's first button showing again proves the opt-out returned there.
        waitForText(str(R.string.trade_next))
    } }
}
