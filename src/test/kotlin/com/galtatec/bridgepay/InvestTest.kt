/*
 * Exercises the investment mini-app through MainActivity against the StandInRule server: the
 * dashboard periods, investing, withdrawing, locking, the profile form and auto-invest. A second
 * class covers the terms that must be accepted by an account that has never invested. Helpers
 * unlock home with the PIN and open the mini-app. payWithPin then fills the amount and PIN for an
 * action whose button label is passed in. Balances are read straight from the server's account
 * objects after the UI reports success or refusal.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The default PIN belongs to 254700000001, and the terms test passes the other account's PIN.
 */
private fun AppRule.openInvest(pin: String = "1234") {
    pin.forEach { tap(it.toString()) }
    waitForNoText(str(R.string.lock_enter_pin))
    waitForText(str(R.string.home_savings_investments))
    openMiniApp("BridgeInvest", pin)
    waitForText(str(R.string.invest_investment_balance))
}

/**
 * Waits for the label first, then clicks the node that has both the label and a click action. The
 * same label can open a form and also submit it.
 */
private fun AppRule.press(text: String) {
    waitForText(text)
    onNode(hasText(text) and hasClickAction()).shown().performClick()
}

/** Amount, PIN, then the button that asks for it. */
private fun AppRule.payWithPin(amount: String, cta: String, pin: String) {
    type(str(R.string.invest_amount_field), amount)
    press(cta)
    type(str(R.string.mflow_enter_pin), pin)
    press(str(R.string.mflow_confirm_button))
}

/** BridgeInvest and auto-invest, against the stand-in. Amina (…001) has invested before and accepted the terms. */
@RunWith(RobolectricTestRunner::class)
class InvestTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every read gives the server's current account object for 254700000001.
     */
    private val wallet get() = standIn.server.accounts.getValue("254700000001")

    @Test
    fun dashboardShowsBalanceYesterdaysInterestAndPerformanceByPeriod() { with(compose) {
        openInvest()
        // Only the start of the amount is fixed, so any balance of ten thousand and some shillings
        // matches.
        waitForText("KES 10,", substring = true)
        waitForText(str(R.string.invest_interest_earned_yesterday))
        // Locale.ENGLISH fixes the month abbreviations. The month three back lies outside the
        // default period and appears only once the one-year period is picked.
        val older = YearMonth.now().minusMonths(3).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH))
        waitForText(YearMonth.now().format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)))
        waitForNoText(older)
        tap(str(R.string.invest_period_1y))
        waitForText(older)
    } }

    @Test
    fun investRefusesAWrongPinAndMoreThanTheWallet() { with(compose) {
        openInvest()
        press(str(R.string.invest_invest))
        // 30,000 is more than the wallet's 25,000, so it is refused even with the right PIN. The
        // second try uses a small amount and a wrong PIN, and the exact 0.0 delta then demands an
        // untouched balance.
        payWithPin("30000", str(R.string.invest_invest), "1234")
        waitForText("Your wallet balance is not enough to invest this amount")
        payWithPin("100", str(R.string.invest_invest), "9999")
        waitForText("Wrong PIN")
        assertEquals(25_000.0, wallet.balance, 0.0)
    } }

    @Test
    fun withdrawMovesMoneyToTheWalletButNotMoreThanTheBalance() { with(compose) {
        openInvest()
        press(str(R.string.invest_withdraw))
        // 50,000 is above the investment balance the dashboard shows, which is about 10,000.
        payWithPin("50000", str(R.string.invest_withdraw), "1234")
        waitForText("The amount is more than your investment balance")
        payWithPin("500", str(R.string.invest_withdraw), "1234")
        waitForText(str(R.string.vm_withdrawal_successful))
        // Polled rather than asserted once, so the check waits until the wallet reads 25,000 + 500
        // = 25,500.
        waitFor { wallet.balance == 25_500.0 }
    } }

    @Test
    fun lockHoldsPartOfTheBalanceAndTheStatementListsIt() { with(compose) {
        openInvest()
        tap("BridgeLock")
        payWithPin("2000", str(R.string.invest_lock_earn_more), "1234")
        waitForText(str(R.string.vm_savings_locked))
        // The confirmation is transient, and the statement link is tapped only once it has gone.
        waitForNoText(str(R.string.vm_savings_locked))
        tap(str(R.string.invest_view_statement))
        waitForText("Locked in BridgeLock 90 days")
        waitForText("Daily interest")
    } }

    @Test
    fun profileSavesNextOfKinAndRefusesABadEmail() { with(compose) {
        openInvest()
        tap(str(R.string.invest_your_details))
        // An address with nothing after the at sign is refused before saving. The same field is
        // then replaced with a full address.
        type(str(R.string.invest_email_address), "amina@")
        press(str(R.string.invest_save_details))
        waitForText("Enter a valid email address")
        type(str(R.string.invest_email_address), "amina@mail.co.ke")
        tap(str(R.string.invest_add_beneficiary))
        type(str(R.string.invest_full_name), "Juma Otieno")
        type(str(R.string.invest_phone_number), "0712345678")
        press(str(R.string.invest_save_details))
        waitForText(str(R.string.vm_details_saved))
        waitForText("Juma Otieno")
    } }

    @Test
    fun autoInvestSavesTheRule() { with(compose) {
        openInvest()
        tap(str(R.string.invest_auto_invest))
        waitForText(str(R.string.autoinv_master_label))
        // onNode needs exactly one match, so the master switch must be the only toggleable node on
        // this screen.
        onNode(isToggleable()).performClick()
        type(str(R.string.autoinv_amount_label), "200")
        press(str(R.string.autoinv_save))
        waitForText(str(R.string.vm_auto_invest_on))
        waitForNoText(str(R.string.vm_auto_invest_on))
        tap(str(R.string.invest_auto_invest))
        waitForText("200")
    } }
}

/** Brian (…002) has never invested: the terms come first. */
@RunWith(RobolectricTestRunner::class)
class InvestTermsTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000002")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun investAsksForTheTermsFirstThenMovesTheAmountFromTheWallet() { with(compose) {
        val brian = standIn.server.accounts.getValue("254700000002")
        // The server is called directly with a token issued for this account, so the refusal is
        // checked without the UI. The cast fails the test if the call succeeded.
        val refused = runBlocking { BridgePayApi.investInvest(standIn.server.issueToken(brian.msisdn), "4321", 100.0) }
        assertEquals("Accept the BridgeInvest terms and conditions before you invest", (refused as ApiResult.Err).message)
        openInvest("4321")
        press(str(R.string.invest_invest))
        waitForText(str(R.string.invest_review_accept))
        press(str(R.string.invest_accept_terms))
        payWithPin("1000", str(R.string.invest_invest), "4321")
        waitForText(str(R.string.vm_investment_successful))
        waitForText("KES 1,000.00")
        // 8,000 less the 1,000 invested.
        assertEquals(7_000.0, brian.balance, 0.0)
    } }
}
