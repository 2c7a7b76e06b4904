/*
 * Each test begins with open, which types the lock PIN digit by digit, waits for the lock prompt
 * to vanish and then goes through the view-all list to a tile; openTile skips the PIN for coming
 * back to a tile later. Screens are driven by their text, payments are confirmed through pin, and
 * results are checked both on screen and on the signed-in account held by standIn.server, read
 * through amina.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bill manager, home internet, standing orders and the cost calculator, as Amina (KES 25,000), from All quick actions. */
@RunWith(RobolectricTestRunner::class)
class BillsTest {
    /**
     * Starting signed in puts the app on the lock screen, which is why open enters the PIN before
     * anything else.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the current account from the server's map; getValue throws if
     * the number is missing.
     */
    private val amina get() = standIn.server.accounts.getValue("254700000001")

    private fun AppRule.open(tile: String) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        openTile(tile)
    }

    private fun AppRule.openTile(tile: String) {
        tap(str(R.string.home_view_all))
        tap(tile)
    }

    private fun AppRule.pin(pin: String) {
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    }

    @Test
    fun aSavedBillIsPaidFromMyBillsThenShowsInFrequentsAndCanBeDeleted() { with(compose) {
        open("Bill\nManager")
        waitForText("DStv")
        type(str(R.string.bill_search_placeholder), "kenya")
        waitForNoText("DStv")
        tap(str(R.string.bill_tab_my_bills))
        waitForText(str(R.string.bill_empty_my_title))
        tap(str(R.string.bill_create_cta))
        type(str(R.string.bill_field_name_label), "House power")
        type(str(R.string.bill_field_paybill_label), "888880")
        type(str(R.string.bill_field_account_label), "14210012345")
        type(str(R.string.bill_amount_label), "1500")
        tap(str(R.string.bill_create_cta))
        tap("House power")
        waitForText(str(R.string.bill_pay_title))
        // The pay screen must prefill an editable field with the saved bill's account number.
        assertTrue(onAllNodes(hasSetTextAction() and hasText("14210012345")).fetchSemanticsNodes().isNotEmpty())
        tap(str(R.string.mflow_continue))
        tap(str(R.string.action_pay))
        pin("1234")
        // 25,000 less the 1,500 bill leaves 23,500; waitFor polls until the server's account shows
        // it.
        waitFor { amina.balance == 23_500.0 }
        waitForText(str(R.string.misc_transaction_successful))
        tap(str(R.string.misc_done))
        openTile("Bill\nManager")
        tap(str(R.string.bill_tab_frequents))
        waitForText(str(R.string.bill_acc_suffix, "14210012345"))
        tap(str(R.string.bill_tab_my_bills))
        // The only saved bill is removed, so the empty-state title returns.
        tap(str(R.string.bill_delete))
        waitForText(str(R.string.bill_empty_my_title))
    } }

    @Test
    fun aBillWithAnUnknownPayBillIsNotSaved() { with(compose) {
        open("Bill\nManager")
        tap(str(R.string.bill_tab_my_bills))
        tap(str(R.string.bill_create_cta))
        type(str(R.string.bill_field_name_label), "Rent")
        type(str(R.string.bill_field_paybill_label), "999999")
        type(str(R.string.bill_field_account_label), "A1")
        tap(str(R.string.bill_create_cta))
        waitForText("No business has the pay bill number 999999")
        // The create form is still shown, which is how the test sees the bill was not saved.
        waitForText(str(R.string.bill_create_title))
    } }

    @Test
    fun aFibrePlanIsSubscribedWithThePinAndAShortBalanceIsRefused() { with(compose) {
        open("Home\nInternet")
        tap(str(R.string.hinternet_card_fibre_cta))
        waitForText("Fibre Bronze")
        waitForNoText("4G Lite")
        tap("Fibre Gold")
        type(str(R.string.hinternet_account_phone), "ZK-1001")
        // Setting the balance on the server account forces the refusal; it is restored to 25,000
        // before the second attempt.
        amina.balance = 5_000.0
        tap(str(R.string.hinternet_subscribe))
        pin("1234")
        waitForText("Insufficient balance", substring = true)
        amina.balance = 25_000.0
        tap(str(R.string.hinternet_subscribe))
        pin("1234")
        // 16,001 is 8,999 below 25,000; the transaction list must also be non-empty before its
        // first entry is checked.
        waitFor { amina.balance == 16_001.0 && amina.txns.isNotEmpty() }
        assertEquals("internet", amina.txns.first().getString("type"))
        assertEquals("ZK-1001", amina.txns.first().getString("counterparty_ref"))
    } }

    @Test
    fun aStandingOrderIsCreatedAndCancelledAndTheServersRefusalIsShown() { with(compose) {
        open("AutoPay")
        tap(str(R.string.ratiba_new_order))
        tap(str(R.string.ratiba_kind_paybill))
        type(str(R.string.ratiba_name_hint), "Water")
        type(str(R.string.ratiba_paybill_till), "999999")
        type(str(R.string.ratiba_account_number), "W-77")
        type(str(R.string.ratiba_amount), "2000")
        tap(str(R.string.ratiba_freq_weekly))
        tap(str(R.string.ratiba_create_order))
        waitForText("No business has the pay bill number 999999")
        // The form keeps its other entries after the refusal, so only the pay bill number is
        // corrected before resubmitting.
        type(str(R.string.ratiba_paybill_till), "222111")
        tap(str(R.string.ratiba_create_order))
        waitForText("Water")
        // A weekly order's next date is today plus seven days, in LocalDate's ISO form.
        waitForText(str(R.string.ratiba_next, java.time.LocalDate.now().plusDays(7).toString()))
        tap(str(R.string.ratiba_cancel))
        waitForNoText("Water")
    } }

    @Test
    fun theCalculatorPricesSendWithdrawAndLipaFromTheTariffAndRefusesAnUnknownNumber() { with(compose) {
        open("Cost\nCalculator")
        waitForText(str(R.string.cost_send_registered))
        // onNode needs exactly one match, so the send tab must show a single editable field.
        onNode(hasSetTextAction()).performTextReplacement("1000")
        waitForText("13.00")
        waitForText("29.00")
        // 1,029.00 is the 1,000 typed plus 29.00.
        waitForText("1,029.00")
        tap(str(R.string.cost_tab_lipa))
        // Fields are found by their current text, the label or placeholder before typing and the
        // typed value after, as the later lookup by 12345 shows.
        onNode(hasSetTextAction() and hasText("Paybill / Till number")).performTextReplacement("12345")
        onNode(hasSetTextAction() and hasText("0.00")).performTextReplacement("500")
        tap(str(R.string.cost_check_transaction))
        waitForText("No business has the number 12345")
        onNode(hasSetTextAction() and hasText("12345")).performTextReplacement("555000")
        tap(str(R.string.cost_check_transaction))
        waitForText("Java House Westlands")
        waitForText("KES 500.00")
    } }
}
