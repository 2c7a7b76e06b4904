/*
 * Tests the loans screens for 254700000001, whose wallet starts at 25,000: applying for products,
 * the product limit, and a loan's schedule and repayment. borrow takes a loan through BridgePayApi
 * before the UI opens, so the detail screen has one to show. Checks compare the server's wallet
 * with the amounts each step should have moved.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Loans: products and apply, then the loan's schedule and repayment with the PIN. */
@RunWith(RobolectricTestRunner::class)
class LoansTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val amina get() = standIn.server.accounts.getValue("254700000001")

    private fun openLoans() { with(compose) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        tap(str(R.string.home_fin_loans))
        waitForText(str(R.string.loan_subtitle))
    } }

    /** A Biashara Loan (12% + 1% fee, 3 months) of 3,000, taken through the server before the app opens it. */
    private fun borrow() = runBlocking {
        // Product 2 for 3,000 is credited at once, taking the wallet from 25,000 to 28,000.
        BridgePayApi.loanApply(standIn.server.issueToken("254700000001"), 2, 3000.0)
    }

    @Test
    fun applyingForAProductDisbursesTheLoanToTheWallet() { with(compose) {
        openLoans()
        tap(str(R.string.loan_apply_cta))
        tap("Salary Advance")
        type(str(R.string.loan_amount), "2000")
        // Borrowing 2,000 shows a repayment of KES 2,110.00 over 4 weeks, and paying it out takes
        // the wallet to 27,000.
        waitForText(str(R.string.loan_repay_estimate, "KES 2,110.00", 4, "week"))
        tap(str(R.string.loan_apply))
        waitForText(str(R.string.vm_application_submitted))
        waitForText(str(R.string.loan_my_loans))
        waitForText("KES 2,000.00")
        assertEquals(27_000.0, amina.balance, 0.001)
    } }

    @Test
    fun aLoanOverTheProductLimitIsRefused() { with(compose) {
        openLoans()
        tap(str(R.string.loan_apply_cta))
        // No product is tapped, so the preselected product's 10,000 limit applies and nothing is
        // paid out.
        type(str(R.string.loan_amount), "20000")
        tap(str(R.string.loan_apply))
        waitForText("The most you can borrow on Quick Loan is KES 10,000.00")
        assertEquals(25_000.0, amina.balance, 0.001)
    } }

    @Test
    fun theDetailShowsTheScheduleAndARepaymentWithThePinClearsInstalments() { with(compose) {
        borrow()
        openLoans()
        tap("Biashara Loan")
        waitForText(str(R.string.loan_repayment_schedule))
        waitForText(str(R.string.loan_installment, 3))
        // 3,000 with 12% and a 1% fee is 3,390, split into three instalments of 1,130.
        waitForText("KES 3,390.00")
        repay("1130", "1234")
        waitForText(str(R.string.misc_transaction_successful))
        // One instalment paid: 28,000 − 1,130 = 26,870, and the outstanding falls to 2,260.
        waitFor { amina.balance == 26_870.0 }
        tap(str(R.string.misc_done))
        tap(str(R.string.home_fin_loans))
        tap("Biashara Loan")
        waitForText("KES 2,260.00")
    } }

    @Test
    fun aRepaymentOverTheOutstandingOrWithAWrongPinMovesNothing() { with(compose) {
        borrow()
        openLoans()
        tap("Biashara Loan")
        repay("5000", "1234")
        // 5,000 exceeds the 3,390 outstanding. Neither this nor the wrong PIN may touch the
        // 28,000.
        waitForText("That is more than the outstanding KES 3,390.00")
        repay("100", "9999")
        waitForText("Wrong PIN")
        assertEquals(28_000.0, amina.balance, 0.001)
    } }

    private fun repay(amount: String, pin: String) { with(compose) {
        type(str(R.string.loan_amount_to_repay), amount)
        tap(str(R.string.loan_repay))
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    } }
}
