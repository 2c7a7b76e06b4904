/*
 * Tests services reached from home, as account 254700000001 (Amina): a Kenya Power bill from
 * Discover's Bills, a data bundle from the full quick-action list, and a fraud report from the
 * profile's care links. Each test unlocks with 1234 and uses tap, which waits for a node to be
 * enabled. The pin helper types a PIN and confirms it. Results are checked against the server's
 * account record, including its transaction list.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Service payment from Discover, bundles, and report fraud, as Amina (KES 25,000). */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun balance() = standIn.server.accounts.getValue("254700000001").balance

    private fun AppRule.unlock() { "1234".forEach { tap(it.toString()) }; waitForNoText(str(R.string.lock_enter_pin)) }

    /**
     * tap waits until the confirm button is enabled, so the click is not lost while the screen is
     * busy.
     */
    private fun AppRule.pin(pin: String) {
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    }

    @Test
    fun aServiceFromDiscoverIsPaidWithThePinAndAWrongPinPaysNothing() { with(compose) {
        unlock()
        tap("Bills")
        tap("Kenya Power")
        type("Meter number", "14210012345")
        type(str(R.string.service_amount), "1500")
        tap(str(R.string.mflow_continue))
        tap("Pay")
        pin("9999")
        waitForText("Wrong PIN")
        // A delta of 0.0 demands exact equality: nothing at all was charged after the wrong PIN.
        assertEquals(25_000.0, balance(), 0.0)
        // After the wrong PIN the flow restarts from Continue, and the form still holds the meter
        // number and amount.
        tap(str(R.string.mflow_continue))
        tap("Pay")
        pin("1234")
        // txns is the server's live list for the account, so the poll below sees entries that are
        // added after this line.
        val txns = standIn.server.accounts.getValue("254700000001").txns
        // Polls until both the debit (25,000 − 1,500 = 23,500) and a transaction record exist,
        // because they may not appear in the same instant.
        waitFor { balance() == 23_500.0 && txns.isNotEmpty() }
        assertEquals("Kenya Power", txns.first().getString("counterparty"))
    } }

    @Test
    fun aBundleIsBoughtForTheNumberFromAllQuickActions() { with(compose) {
        unlock()
        tap(str(R.string.home_view_all))
        tap("Buy\nBundles")
        // No amount is typed: the 5 GB tile carries its own price, which the balance check shows
        // is 500.
        tap("5 GB")
        pin("1234")
        waitFor { balance() == 24_500.0 }
    } }

    @Test
    fun fraudIsReportedFromTheProfilesCareLinks() { with(compose) {
        unlock()
        // Waiting for the greeting makes sure home has loaded before the profile button is
        // searched for by its content description.
        waitForText(str(R.string.home_greeting_name, "Amina"))
        onNodeWithContentDescription("profile").performClick()
        tap(str(R.string.misc_care_report_fraud))
        type(str(R.string.service_what_happened), "Someone called asking for my PIN")
        tap(str(R.string.service_submit_report))
        waitForText(str(R.string.service_report_submitted))
    } }
}
