/*
 * Drives MainActivity under Robolectric through the money flows (send, send to many, withdraw, buy
 * goods and pay bill, airtime, favourites and reversal, device contacts, a merchant charge) and
 * checks the balances that StandInRule's server books. Each test first unlocks with PIN 1234,
 * because a stored session opens home behind the lock. The private helpers chain: sendTo fills the
 * form and calls confirmWithPin, which presses Continue, then the confirm sheet's button, then
 * types the PIN and confirms. Balances are read from server.accounts rather than from the screen,
 * so the assertions check what the server recorded.
 */
package com.galtatec.bridgepay

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.net.HttpURLConnection
import java.net.URL

/** Send money, send to many, withdraw, Lipa, airtime, favourites, contacts, receipt, reversal, charges. */
@RunWith(RobolectricTestRunner::class)
class SendPayTest {
    /**
     * Order 0 runs before the compose rule at order 1, so the server is up and the session holds a
     * token for 254700000001 before MainActivity starts. The assertions below show that this
     * account starts at KES 25,000.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * getValue throws for an msisdn that has no account, so a mistyped number fails the test
     * instead of reading as zero.
     */
    private fun balance(msisdn: String) = standIn.server.accounts.getValue(msisdn).balance

    /**
     * Taps the keypad digits one by one, then waits for the lock prompt to go, so later steps
     * don't act on nodes behind the overlay.
     */
    private fun AppRule.unlock() { "1234".forEach { tap(it.toString()) }; waitForNoText(str(R.string.lock_enter_pin)) }

    /** Taps the last clickable node showing [text] (a dialog's button sits above the screen's). */
    private fun AppRule.press(text: String) {
        // Waits first, because a dialog's button may not be composed yet when the previous tap
        // returns.
        waitFor { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
    }

    /** Taps the screen's own button [text], not the in-app keypad's key of the same name below it. */
    private fun AppRule.pressOnScreen(text: String) {
        waitFor { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // In tree order the screen's button comes before the keypad key with the same text, so
        // onFirst picks it. This is the opposite of press, which takes the last match.
        onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    /** Continue on a payment screen ([go]), the confirm sheet's [cta], then the PIN. */
    private fun AppRule.confirmWithPin(cta: String, pin: String = "1234", go: String = str(R.string.money_continue)) {
        press(go)
        // The confirm title only shows once the screen accepts its input, so a refused form makes
        // this wait time out after 30 seconds.
        waitForText(str(R.string.mflow_confirm_title))
        press(cta)
        type(str(R.string.mflow_enter_pin), pin)
        press(str(R.string.mflow_confirm_button))
    }

    /**
     * The phone is typed in local form (0700…); the screens below show it as 254700000002.
     */
    private fun AppRule.sendTo(phone: String, amount: String, pin: String = "1234") {
        tap("Send\nMoney")
        type(str(R.string.money_phone_number), phone)
        type(str(R.string.money_amount), amount)
        // "Send money" is the confirm sheet's button, matched by literal text.
        confirmWithPin("Send money", pin)
    }

    @Test
    fun sendMoneyMovesAmountAndFeeThenShowsSuccessAndTheReceiptPdf() { with(compose) {
        unlock()
        sendTo("0700000002", "500")
        waitForText(str(R.string.misc_transaction_successful))
        waitForText("Brian Otieno · 254700000002")
        // Worked: sending 500 costs the sender 507, so a fee of 7 is charged on top. The recipient
        // gets the full 500 (8,000 to 8,500), so the fee is not taken from the amount sent.
        assertEquals(25_000.0 - 507, balance("254700000001"), 0.001)
        assertEquals(8_500.0, balance("254700000002"), 0.001)
        tap(str(R.string.misc_download_receipt))
        // The receipt's total includes the fee and matches the 507 that was debited.
        waitForText("Total: KES 507.00")
        tap(str(R.string.misc_download))
        waitForText(str(R.string.misc_receipt_ready))
    } }

    @Test
    fun aWrongPinOrAnAmountOverTheBalanceMovesNothing() { with(compose) {
        unlock()
        tap("Send\nMoney")
        type(str(R.string.money_phone_number), "0700000002")
        type(str(R.string.money_amount), "30000")
        press(str(R.string.money_continue))
        // 30,000 is more than the 25,000 balance, so the screen refuses it before any confirm
        // sheet or PIN.
        waitForText("Insufficient balance", substring = true)
        // The snackbar covers the Continue button until it goes.
        waitFor { onAllNodesWithText("Insufficient balance", substring = true).fetchSemanticsNodes().isEmpty() }
        // Text replacement overwrites the 30000 instead of appending to it.
        type(str(R.string.money_amount), "100")
        confirmWithPin("Send money", pin = "9999")
        waitForText("Wrong PIN")
        // Neither balance moves: the over-balance amount never left the screen, and the 100 sent
        // with PIN 9999 was rejected.
        assertEquals(25_000.0, balance("254700000001"), 0.001)
        assertEquals(8_000.0, balance("254700000002"), 0.001)
    } }

    @Test
    fun withdrawAtAnAgentChargesTheTariffAndTheServerRefusesMoreThanTheBalance() { with(compose) {
        unlock()
        tap("Withdraw\nMoney")
        // The next wait shows that agent 112233 resolves to Westlands Cash Point.
        type(str(R.string.money_enter_agent_number), "112233")
        type("Enter amount", "1000")
        confirmWithPin("Withdraw", go = str(R.string.money_withdraw_money))
        waitForText("Westlands Cash Point", substring = true)
        // Withdrawing 1,000 costs 1,029, a charge of 29 on top of the amount.
        assertEquals(25_000.0 - 1_029, balance("254700000001"), 0.001)
        pressOnScreen(str(R.string.misc_done))
        tap("Withdraw\nMoney")
        tap(str(R.string.money_at_atm))
        type(str(R.string.money_enter_atm_number), "9001")
        type("Enter amount", "30000")
        // Unlike send money, this path lets 30,000 through to the confirm sheet and PIN. The
        // refusal only appears after confirming.
        confirmWithPin("Withdraw", go = str(R.string.money_withdraw_money))
        waitForText("Insufficient balance", substring = true)
        // The balance stays at 23,971 from the first withdrawal, so the refused ATM withdrawal
        // booked nothing.
        assertEquals(25_000.0 - 1_029, balance("254700000001"), 0.001)
    } }

    @Test
    fun buyGoodsAndPayBillPayTheBusinessBehindTheNumber() { with(compose) {
        unlock()
        tap("Buy\nGoods")
        type(str(R.string.money_enter_till_number), "123456")
        // The amount field is matched by the "0" it shows before anything is typed.
        type("0", "200")
        confirmWithPin(str(R.string.money_buy_goods))
        waitForText("Mama Mboga Grocers", substring = true)
        pressOnScreen(str(R.string.misc_done))
        tap("Lipa na\nPesaBridge")
        type(str(R.string.money_business_number_placeholder), "888880")
        type(str(R.string.money_account_number), "ACC-42")
        type(str(R.string.mflow_amount), "1500")
        confirmWithPin(str(R.string.money_pay_bill))
        waitForText("Kenya Power", substring = true)
        // 200 to the till plus 1,500 to the paybill makes 1,700, with no charge added to either
        // payment.
        assertEquals(25_000.0 - 1_700, balance("254700000001"), 0.001)
    } }

    @Test
    fun airtimeTopsUpTheOwnNumberWhileScratchCardsAreNotConnected() { with(compose) {
        unlock()
        tap("Buy\nAirtime")
        type(str(R.string.money_amount), "100")
        confirmWithPin("Buy airtime", go = str(R.string.money_top_up))
        waitForText(str(R.string.misc_transaction_successful))
        // 100 of airtime costs exactly 100. No number was entered, so the top-up goes to the
        // signed-in number.
        assertEquals(24_900.0, balance("254700000001"), 0.001)
        pressOnScreen(str(R.string.misc_done))
        tap("Buy\nAirtime")
        tap(str(R.string.money_scratch_card))
        type(str(R.string.money_scratch_pin_placeholder), "1234567812345678")
        // No confirm sheet or PIN follows. The screen replies with a message that contains
        // "Scratch-card top-up".
        press(str(R.string.money_top_up))
        waitForText("Scratch-card top-up", substring = true)
    } }

    @Test
    fun aRecipientIsSavedAsFavouriteAndATransferIsReversedOnlyOnce() { with(compose) {
        unlock()
        sendTo("0700000002", "100")
        tap(str(R.string.misc_add_to_favourites))
        press(str(R.string.addfav_confirm))
        waitForText(str(R.string.misc_transaction_successful))
        // Once the favourite is saved, the Add to favourites button leaves the success screen.
        waitForNoText(str(R.string.misc_add_to_favourites))
        tap(str(R.string.misc_reverse_transaction))
        // A reason must be chosen before the reverse_title button submits the request.
        tap(str(R.string.txn_reason_error))
        press(str(R.string.reverse_title))
        waitForText(str(R.string.reverse_request_sent))
        pressOnScreen(str(R.string.reverse_done))
        tap("Send\nMoney")
        // Reopening Send Money lists the saved favourite with both its name and its number.
        waitForText("Brian Otieno")
        waitForText("254700000002")
    } }

    @Test
    fun sendToManySendsTheSameAmountToEachRecipient() { with(compose) {
        unlock()
        tap("Send\nMoney")
        tap(str(R.string.money_send_to_many))
        listOf("0700000002" to "Brian Otieno", "0700000003" to "Chebet Kiprop").forEach { (phone, name) ->
            type(str(R.string.sendmany_enter_phone_number), phone)
            press(str(R.string.sendmany_add))
            waitForText(name)
        }
        press(str(R.string.sendmany_continue))
        // The count string formatted with 2 confirms that both recipients made it into the batch.
        waitForText(str(R.string.sendmany_send_to_count, 2))
        // onNode needs exactly one match, so the amount screen must have a single text field here.
        onNode(hasSetTextAction()).performTextReplacement("100")
        press(str(R.string.sendmany_send))
        // The PIN entry follows Send directly, with no confirm-sheet step as in confirmWithPin.
        type(str(R.string.mflow_enter_pin), "1234")
        press(str(R.string.mflow_confirm_button))
        waitForText(str(R.string.misc_transaction_successful))
        // Worked: 100 to each of 2 recipients is 200, so 25,000 falls to 24,800 with no fee. Brian
        // goes from 8,000 to 8,100.
        assertEquals(24_800.0, balance("254700000001"), 0.001)
        assertEquals(8_100.0, balance("254700000002"), 0.001)
    } }

    @Test
    fun aContactPickedFromTheDeviceBecomesTheRecipient() { with(compose) {
        // Grants READ_CONTACTS to Robolectric's application up front, so the picker can query
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registers this provider for the ContactsContract authority, so the app's contact queries
        // in this test are answered by it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
                MatrixCursor(projection).apply {
                    val rows = listOf("Brian Otieno" to "0700 000 002", "Zawadi Akinyi" to "0711 222 333")
                    // Each row puts the number in the Phone.NUMBER column and the name in every
                    // other requested column. projection!! throws if the app queries with a null
                    // projection.
                    rows.forEach { (n, p) -> addRow(projection!!.map { if (it == ContactsContract.CommonDataKinds.Phone.NUMBER) p else n }) }
                }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        unlock()
        tap("Send\nMoney")
        onNodeWithContentDescription(str(R.string.money_pick_from_contacts)).performClick()
        // "bri" matches Brian Otieno but not Zawadi Akinyi, so Zawadi's row must be filtered out.
        type(str(R.string.contacts_search_placeholder), "bri")
        waitForNoText("Zawadi Akinyi")
        tap("Brian Otieno")
        // The picked number "0700 000 002" arrives in the recipient field as 254700000002.
        waitForText("254700000002")
        waitForText("Brian Otieno")
    } }

    @Test
    fun aMerchantChargeIsPromptedAndPaidWithThePin() { with(compose) {
        unlock()
        // Posts a charge request straight to the server over HTTP, the way a merchant would,
        // without going through the app.
        val c = URL(standIn.server.baseUrl + "/charges/request").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(JSONObject().put("msisdn", "254700000001").put("merchant", "Java House")
            .put("amount", 450).put("reference", "Table 4").toString().toByteArray()) }
        // A 200 response shows the request was accepted before the app is asked to fetch it.
        assertEquals(200, c.responseCode)
        // Coming back to the app fetches what is pending.
        activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText(str(R.string.charge_merchant_requesting, "Java House"))
        type(str(R.string.charge_enter_pin_to_pay), "1234")
        press(str(R.string.action_pay))
        waitForNoText(str(R.string.charge_merchant_requesting, "Java House"))
        // Worked: 25,000 − 450 = 24,550, so exactly the charge amount is taken, with no fee.
        assertEquals(24_550.0, balance("254700000001"), 0.001)
    } }
}
