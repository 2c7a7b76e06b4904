/*
 * Drives the savings and overdraft screens of MainActivity for a signed-in account that starts
 * with no savings. Each action opens a sheet for an amount and the PIN. Wallet balances are read
 * from the server, starting at 25,000.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Grow: savings accounts opened from the products, deposits and withdrawals with the PIN, the overdraft card. */
@RunWith(RobolectricTestRunner::class)
class GrowTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each read sees the server's current account.
     */
    private val amina get() = standIn.server.accounts.getValue("254700000001")

    /**
     * Unlocks, opens savings and waits for the empty-savings state, which every test starts from.
     */
    private fun openGrow() { with(compose) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        tap(str(R.string.home_savings_investments))
        waitForText(str(R.string.grow_no_savings))
    } }

    /**
     * The action button is given as a string resource id. Waiting for the confirm button to go
     * means the sheet has closed, whether the request was accepted or refused, before the result
     * is checked.
     */
    private fun amountAndPin(action: Int, amount: String, pin: String) { with(compose) {
        tap(str(action))
        type(str(R.string.grow_amount), amount)
        type(str(R.string.grow_pin), pin)
        tap(str(R.string.grow_confirm))
        waitForNoText(str(R.string.grow_confirm))
    } }

    @Test
    fun openingAnAccountThenDepositingAndWithdrawingMovesTheWallet() { with(compose) {
        openGrow()
        tap("BridgeSave Flexi")
        waitForText(str(R.string.grow_your_savings))
        waitForText("KES 0.00")
        amountAndPin(R.string.grow_deposit, "1000", "1234")
        waitForText("KES 1,000.00")
        // Depositing 1,000 takes the wallet from 25,000 to 24,000.
        assertEquals(24_000.0, amina.balance, 0.001)
        amountAndPin(R.string.grow_withdraw, "400", "1234")
        waitForText("KES 600.00")
        // Withdrawing 400 leaves 600 saved and returns it to the wallet: 24,000 + 400 = 24,400.
        assertEquals(24_400.0, amina.balance, 0.001)
    } }

    @Test
    fun depositsOverTheBalanceOrWithAWrongPinAndWithdrawalsOverTheSavingsAreRefused() { with(compose) {
        openGrow()
        tap("BridgeSave Flexi")
        waitForText("KES 0.00")
        // 30,000 is more than the 25,000 in the wallet, so the deposit is refused.
        amountAndPin(R.string.grow_deposit, "30000", "1234")
        waitForText("Insufficient balance")
        amountAndPin(R.string.grow_deposit, "100", "9999")
        waitForText("Wrong PIN")
        amountAndPin(R.string.grow_withdraw, "100", "1234")
        // With nothing saved, a withdrawal is refused and the message names the product's balance
        // of 0.00.
        waitForText("That is more than your BridgeSave Flexi balance of KES 0.00")
        assertEquals(25_000.0, amina.balance, 0.001)
    } }

    @Test
    fun lockedSavingsCannotBeWithdrawnBeforeTheyMature() { with(compose) {
        openGrow()
        tap("BridgeLock 90")
        waitForText("KES 0.00")
        amountAndPin(R.string.grow_deposit, "1000", "1234")
        waitForText("KES 1,000.00")
        amountAndPin(R.string.grow_withdraw, "500", "1234")
        // The locked product accepts the deposit but refuses the withdrawal. A substring match is
        // used because the message goes on to give a date.
        waitForText("BridgeLock 90 is locked until", substring = true)
        // Only the 1,000 deposit left the wallet.
        assertEquals(24_000.0, amina.balance, 0.001)
    } }

    @Test
    fun optingInToTheOverdraftSetsTheLimitWithinTheTiersCap() { with(compose) {
        openGrow()
        amountAndPin(R.string.grow_opt_in, "20000", "1234")
        // 20,000 is over this account's cap of 10,000. The retry with 5,000 falls within it.
        waitForText("The most you can get is KES 10,000.00")
        amountAndPin(R.string.grow_opt_in, "5000", "1234")
        // Once opted in, the card shows a limit of 5,000 with 0 used, leaving 5,000 available, and
        // offers to adjust the limit.
        waitForText(str(R.string.grow_limit_used, "KES 5,000.00", "KES 0.00"))
        waitForText(str(R.string.grow_available, "KES 5,000.00"))
        waitForText(str(R.string.grow_adjust_limit))
    } }
}
