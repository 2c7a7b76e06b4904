/*
 * Unlocks the app, opens the Boost hub from home and drives its action screens and the overdraft
 * screen by their text, checking the amounts shown and, in BoostTest, the wallet balance on
 * standIn.server. boostAction fills one action screen in a fixed order: link, amount, button, then
 * the PIN step only when a PIN is passed. BoostOwedTest signs in a second account to check the
 * opt-out refusal.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Shared by both classes; it taps each digit of the PIN in turn and waits until the lock prompt is
 * gone before the test moves on.
 */
private fun AppRule.unlock(pin: String) {
    pin.forEach { tap(it.toString()) }
    waitForNoText(str(R.string.lock_enter_pin))
}

/** An action screen of the hub: the amount, its button, and the PIN when it asks for one. */
private fun AppRule.boostAction(link: Int, amount: String, button: Int, pin: String?) {
    tap(str(link))
    type(str(R.string.boost_amount_hint), amount)
    tap(str(button))
    // A null PIN skips the confirmation, as borrowing asks for none.
    if (pin != null) {
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    }
}

/** The BridgeBoost hub (savings, lock, loan) and the overdraft screen. */
@RunWith(RobolectricTestRunner::class)
class BoostTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the current account from the server's map.
     */
    private val amina get() = standIn.server.accounts.getValue("254700000001")

    private fun openHub() { with(compose) {
        unlock("1234")
        tap(str(R.string.home_available_boost))
        // Waiting for the savings label makes sure the hub has loaded before an action link is
        // tapped.
        waitForText(str(R.string.boost_savings_balance))
    } }

    @Test
    fun savingWithdrawingAndLockingFromTheHubMoveTheWallet() { with(compose) {
        openHub()
        boostAction(R.string.boost_top_up, "2000", R.string.boost_deposit, "1234")
        waitForText("KES 2,000.00")
        boostAction(R.string.boost_withdraw, "500", R.string.boost_withdraw, "1234")
        waitForText("KES 1,500.00")
        boostAction(R.string.boost_lock_it_earn_more, "1000", R.string.boost_lock_savings, "1234")
        waitForText(str(R.string.boost_locked_summary, "KES 1,000.00", "10.5", java.time.LocalDate.now().plusDays(90).toString()))
        // 25,000 − 2,000 + 500 − 1,000 = 22,500, so the locked 1,000 comes out of the wallet, not
        // out of the 1,500 in savings.
        assertEquals(22_500.0, amina.balance, 0.001)
    } }

    @Test
    fun borrowingPaysTheWalletAndRepayingInFullClearsTheLoan() { with(compose) {
        openHub()
        boostAction(R.string.boost_borrow_now, "1000", R.string.boost_borrow_instantly, null)
        // Borrowing 1,000 leaves 1,075 outstanding and adds 1,000 to the 25,000 wallet.
        waitForText(str(R.string.boost_outstanding_balance, "KES 1,075.00"))
        assertEquals(26_000.0, amina.balance, 0.001)
        tap(str(R.string.boost_repay_loan))
        tap(str(R.string.boost_pay_full))
        tap(str(R.string.boost_repay))
        type(str(R.string.mflow_enter_pin), "1234")
        tap(str(R.string.mflow_confirm_button))
        waitForText(str(R.string.boost_limit_available, "KES 10,000.00"))
        // Paying the full 1,075 leaves 26,000 − 1,075 = 24,925 and restores the whole 10,000
        // limit.
        assertEquals(24_925.0, amina.balance, 0.001)
    } }

    @Test
    fun overTheLimitOverTheSavingsOrAWrongPinIsRefused() { with(compose) {
        openHub()
        boostAction(R.string.boost_borrow_now, "20000", R.string.boost_borrow_instantly, null)
        waitForText("The most you can borrow on Quick Loan is KES 10,000.00")
        back()
        boostAction(R.string.boost_withdraw, "100", R.string.boost_withdraw, "1234")
        // Savings are at 0.00 in this test, so any withdrawal is over them.
        waitForText("That is more than your Boost Savings balance of KES 0.00")
        back()
        boostAction(R.string.boost_top_up, "100", R.string.boost_deposit, "9999")
        waitForText("Wrong PIN")
        // None of the three refused actions changes the wallet.
        assertEquals(25_000.0, amina.balance, 0.001)
    } }

    /**
     * Leaves an action screen by its Back button and waits for the hub again, so the next
     * boostAction starts from there.
     */
    private fun back() { with(compose) {
        onNodeWithContentDescription("Back").performClick()
        waitForText(str(R.string.boost_savings_balance))
    } }

    @Test
    fun theOverdraftOptsInRefreshesItsLimitOnceADayAndOptsOut() { with(compose) {
        openHub()
        tap(str(R.string.grow_bridgeboost_overdraft))
        waitForText(str(R.string.boostscr_available_bridgeboost)) // the status has loaded
        tap(str(R.string.boostscr_opt_in))
        waitForText(str(R.string.vm_bridgeboost_enabled))
        waitForText(str(R.string.boostscr_bridgeboost_limit, "KES 5,000.00"))
        tap(str(R.string.boostscr_refresh_limit))
        // This message takes the currency and the figure as separate arguments.
        waitForText(str(R.string.vm_bridgeboost_limit_now, "KES", "10,000"))
        waitForText(str(R.string.boostscr_bridgeboost_limit, "KES 10,000.00"))
        waitForText("Limit refreshed")
        tap(str(R.string.boostscr_opt_out))
        waitForText(str(R.string.boostscr_opt_out_title))
        // With the dialog up the opt-out text shows more than once; onLast takes the last node
        // with that text, the one that confirms.
        onAllNodesWithText(str(R.string.boostscr_opt_out)).onLast().performClick()
        waitForText(str(R.string.vm_opted_out_bridgeboost))
        waitForText(str(R.string.boostscr_opt_in))
    } }
}

/** Brian has drawn KES 1,200 on his overdraft: it shows as due, and he can't opt out while he owes it. */
@RunWith(RobolectricTestRunner::class)
class BoostOwedTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000002")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun optingOutWhileOwingIsRefused() { with(compose) {
        // This account unlocks with 4321, not 1234.
        unlock("4321")
        tap(str(R.string.home_available_boost))
        tap(str(R.string.grow_bridgeboost_overdraft))
        waitForText(str(R.string.boostscr_due_amount))
        waitForText("KES 1,200.00")
        waitForText(str(R.string.boostscr_bridgeboost_limit, "KES 3,000.00"))
        tap(str(R.string.boostscr_opt_out))
        // The dialog warns of the 1,200 still owed, and confirming anyway is refused.
        waitForText(str(R.string.boostscr_still_owe, "KES 1,200.00"))
        onAllNodesWithText(str(R.string.boostscr_opt_out)).onLast().performClick()
        waitForText("Repay the KES 1,200.00 you owe before you opt out")
    } }
}
