/*
 * Covers money requests, the receive and scan QR screens, history and statements, with
 * 254700000001 signed in and its wallet seeded with two transactions out and one in.
 * StandInServer.call reaches the server over HTTP with a token for any account, so tests can seed
 * requests and read state as the other party. RecordsTest adds three requests from 254700000002 to
 * the signed-in account. StatementsTest uses only the seeded transactions, whose amounts give the
 * totals the screens must print.
 */
package com.galtatec.bridgepay

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galtatec.bridgepay.stub.StandInServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** A call to the stand-in as another client would make it (Brian's side of a request, a statement download). */
private fun StandInServer.call(method: String, path: String, as_: String, body: JSONObject? = null): String {
    // A fresh connection for each call, with a token issued by the server for as_, so no sign-in
    // is needed.
    val c = URL(baseUrl + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    c.setRequestProperty("Authorization", "Bearer " + issueToken(as_))
    // A body is written only when given, as the JSON text in UTF-8, so GET calls send none.
    if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toString().toByteArray()) } }
    // HttpURLConnection's inputStream throws on error statuses, so any status of 300 or more reads
    // errorStream and returns the error body as text.
    return (if (c.responseCode < 300) c.inputStream else c.errorStream).bufferedReader().readText()
}

/** Seeds Amina's wallet with three transactions. */
private fun seedTxns(s: StandInServer) {
    val a = s.accounts.getValue("254700000001")
    // The second amount is added in the totals. Paid in is the 1,200, paid out is 2,000 + 30 + 500
    // + 7 = 2,537, and the paybill alone totals 2,030.
    s.record(a, "paybill", 2000.0, 30.0, "out", "Kenya Power", "888880", "Account 1234")
    s.record(a, "receive", 1200.0, 0.0, "in", "Brian Otieno", "254700000002", "Rent share")
    s.record(a, "send", 500.0, 7.0, "out", "Brian Otieno", "254700000002", "Lunch")
}

/**
 * Unlocks the locked stored session with 254700000001's PIN.
 */
private fun AppRule.unlockWallet() { "1234".forEach { tap(it.toString()) }; waitForNoText(str(R.string.lock_enter_pin)) }

/** Taps the last clickable node showing [text] (a dialog's button sits above the screen's). */
private fun AppRule.pressLast(text: String) {
    // Waits for at least one clickable match first, since onLast fails on an empty set.
    waitFor { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(text) and hasClickAction()).onLast().shown().performClick()
}

private fun AppRule.openCare(item: Int) {
    // Home must show the greeting before the profile photo is tapped to reach the care item.
    waitFor { onAllNodesWithText(str(R.string.home_greeting_name, "Amina")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("profile").performClick()
    tap(str(item))
}

/** Requests, receive QR, scan to pay, history and transaction detail. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001") { s ->
        seedTxns(s)
        // Brian asks Amina for money twice.
        s.call("POST", "/requests", "254700000002", JSONObject().put("payer", "254700000001").put("amount", 250).put("note", "Dinner"))
        s.call("POST", "/requests", "254700000002", JSONObject().put("payer", "254700000001").put("amount", 100).put("note", "Taxi"))
        // The 30,000 request is more than the payer's 25,000 balance, and the over-balance test
        // pays a request from the last Pay button.
        s.call("POST", "/requests", "254700000002", JSONObject().put("payer", "254700000001").put("amount", 30000).put("note", "Car"))
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun balance(msisdn: String) = standIn.server.accounts.getValue(msisdn).balance

    @Test
    fun requestMoneyReachesThePayerAndShowsUnderSentRequests() { with(compose) {
        unlockWallet()
        tap("Request\nMoney")
        type(str(R.string.request_phone_hint), "0700000002")
        type(str(R.string.more_amount), "300")
        pressLast(str(R.string.more_send))
        waitForText(str(R.string.more_my_requests))
        tap(str(R.string.more_tab_sent))
        waitForText("KES 300.00")
        // 254700000002 made the three seeded requests itself, so its incoming list holds only this
        // new one, read with its own token.
        val brian = JSONObject(standIn.server.call("GET", "/requests", "254700000002")).getJSONObject("data")
        val r = brian.getJSONArray("incoming").getJSONObject(0)
        assertEquals("Amina Wanjiru", r.getString("counterparty")); assertEquals(300.0, r.getDouble("amount"), 0.001)
    } }

    @Test
    fun myRequestsPaysAReceivedRequestWithThePinAndDeclinesAnother() { with(compose) {
        unlockWallet()
        tap("Request\nMoney")
        tap(str(R.string.more_my_requests))
        waitForText("Dinner")
        onAllNodes(hasText(str(R.string.more_pay)) and hasClickAction()).onFirst().performClick()
        type(str(R.string.mflow_enter_pin), "1234")
        pressLast(str(R.string.mflow_confirm_button))
        waitForText(str(R.string.misc_transaction_successful))
        // Paying the first request of 250 takes the requester from 8,000 to 8,250, and more than
        // 250 must have left the payer.
        assertEquals(8_250.0, balance("254700000002"), 0.001)
        assertTrue(balance("254700000001") < 25_000.0 - 250)
        // The paid state is matched as text in the server's JSON reply.
        standIn.server.call("GET", "/requests", "254700000001").let { assertTrue(it.contains("\"state\":\"paid\"")) }
        // Back from the success screen returns to the request list for the decline.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Taxi")
        onAllNodes(hasText(str(R.string.more_decline)) and hasClickAction()).onFirst().performClick()
        // The decline is polled on the server, not on the screen.
        waitFor { standIn.server.call("GET", "/requests", "254700000001").contains("\"state\":\"declined\"") }
    } }

    @Test
    fun payingARequestWithAWrongPinOrOverTheBalanceMovesNoMoney() { with(compose) {
        unlockWallet()
        tap("Request\nMoney")
        tap(str(R.string.more_my_requests))
        waitForText("Dinner")
        onAllNodes(hasText(str(R.string.more_pay)) and hasClickAction()).onFirst().performClick()
        type(str(R.string.mflow_enter_pin), "9999")
        pressLast(str(R.string.mflow_confirm_button))
        waitForText("Wrong PIN")
        // The last Pay button pays the over-balance request. Both wallets must stay at 8,000 and
        // 25,000 after this and the wrong PIN.
        onAllNodes(hasText(str(R.string.more_pay)) and hasClickAction()).onLast().shown().performClick()
        type(str(R.string.mflow_enter_pin), "1234")
        pressLast(str(R.string.mflow_confirm_button))
        waitForText("Insufficient balance", substring = true)
        assertEquals(8_000.0, balance("254700000002"), 0.001)
        assertEquals(25_000.0, balance("254700000001"), 0.001)
    } }

    @Test
    fun receiveQrShowsMyNumberAsAQrCode() { with(compose) {
        unlockWallet()
        tap(str(R.string.home_view_all))
        tap("Receive\n(QR)")
        waitForText(str(R.string.rqr_receive_money))
        waitForText("254700000001")
        waitFor { onAllNodes(hasContentDescription(str(R.string.rqr_my_qr_code))).fetchSemanticsNodes().isNotEmpty() }
    } }

    /**
     * Depth-first search of the view tree: the view itself, else the first match among its
     * children, else null.
     */
    private fun View.find(): DecoratedBarcodeView? = this as? DecoratedBarcodeView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }

    @Test
    fun scanToPayHandsTheDecodedQrToSendWithItsAmountAndMyQrTakesAnAmount() { with(compose) {
        // Camera permission is granted on the application's shadow before the scan screen opens.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        unlockWallet()
        tap(str(R.string.home_scan))
        waitForText(str(R.string.scan_intro))
        // The camera is a device: the decoded text goes to the scanner's own callback.
        lateinit var view: DecoratedBarcodeView
        waitFor { activity.window.decorView.find()?.also { view = it } != null }
        // The decode callback is a private field of BarcodeView and is read by reflection. Feeding
        // a result to it takes the path a camera decode would take.
        val cb = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view.barcodeView) as BarcodeCallback
        // The payload names recipient 254700000002 and amount 450, which must reach the send
        // form's text fields.
        activity.runOnUiThread { cb.barcodeResult(BarcodeResult(Result("BRIDGEPAY:SEND:254700000002:450", null, null, BarcodeFormat.QR_CODE), null)) }
        waitForText(str(R.string.money_send_money))
        waitFor { onAllNodes(hasSetTextAction() and hasText("254700000002")).fetchSemanticsNodes().isNotEmpty() }
        waitFor { onAllNodes(hasSetTextAction() and hasText("450")).fetchSemanticsNodes().isNotEmpty() }
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        tap(str(R.string.home_scan))
        tap(str(R.string.scan_tab_myqr))
        tap(str(R.string.scan_add_amount_to_qr))
        waitForText(str(R.string.scan_enter_amount))
        // The amount goes into the last editable node, the one opened by add-amount.
        onAllNodes(hasSetTextAction()).onLast().performTextReplacement("300")
        pressLast(str(R.string.scan_continue))
        waitForText("KES 300.00")
        waitForText(str(R.string.scan_change_amount))
    } }

    @Test
    fun historyFiltersAndSearchesAndOpensTheDetailWithItsReceipt() { with(compose) {
        unlockWallet()
        openCare(R.string.misc_care_transactions)
        waitForText("Kenya Power")
        // Money in leaves only the 1,200 receipt. Searching under all hides that receipt again and
        // leaves the paybill.
        tap(str(R.string.more_money_in))
        waitForNoText("Kenya Power")
        waitForText("+ KES 1,200.00")
        tap(str(R.string.more_filter_all))
        type(str(R.string.more_search_statement), "kenya")
        waitForNoText("+ KES 1,200.00")
        tap("Kenya Power")
        waitForText(str(R.string.txn_title))
        waitForText("Account 1234")
        tap(str(R.string.txn_receipt))
        // The receipt total adds the 30 charge to the 2,000 paid: KES 2,030.00.
        waitForText("Total: KES 2,030.00", substring = true)
    } }

    @Test
    fun aRequestNeedsANumberAndAnAmountAndAWalletBehindTheNumber() { with(compose) {
        unlockWallet()
        tap("Request\nMoney")
        type(str(R.string.request_phone_hint), "0711111111")
        // single() fails unless exactly one clickable Send node exists. With a number but no
        // amount, that node must carry the Disabled property.
        waitFor { onAllNodes(hasText(str(R.string.more_send)) and hasClickAction()).fetchSemanticsNodes().single().config
            .contains(androidx.compose.ui.semantics.SemanticsProperties.Disabled) }
        type(str(R.string.more_amount), "300")
        pressLast(str(R.string.more_send))
        // 0711111111 appears in its 254 form, and no account on the server holds it.
        waitForText("No wallet is registered to 254711111111")
    } }
}

/** Statements (view, PDF, share, email, verify) and the spend summary. */
@RunWith(RobolectricTestRunner::class)
class StatementsTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001") { seedTxns(it) }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun AppRule.openExport() {
        unlockWallet()
        tap(str(R.string.home_view_statements))
        waitForText("Kenya Power")
        tap(str(R.string.more_export_statement))
    }

    @Test
    fun statementShowsThePeriodAndTheViewerDownloadsAndSharesThePdf() { with(compose) {
        unlockWallet()
        tap(str(R.string.home_view_statements))
        waitForText("KES 1,200.00")
        // Paid in is the single 1,200 receipt, and paid out is 2,000 + 30 + 500 + 7 = 2,537.
        waitForText("KES 2,537.00")
        tap(str(R.string.more_export_statement))
        tap(str(R.string.more_open_in_app))
        onNodeWithContentDescription(str(R.string.stmtview_download)).performClick()
        // Only the start of the saved message is fixed, since the file name runs on past its
        // prefix.
        waitForText(str(R.string.stmtview_saved, "PesaBridge-Statement-"), substring = true)
        onNodeWithContentDescription(str(R.string.stmtview_share)).performClick()
        // The saved PDF opens in a viewer, then the share sheet offers the statement PDF.
        lateinit var send: Intent
        // nextStartedActivity takes the next queued intent on each poll, so earlier ones such as
        // the viewer are skipped. The chooser's EXTRA_INTENT is kept once it carries ACTION_SEND.
        waitFor { shadowOf(activity).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            ?.takeIf { it.action == Intent.ACTION_SEND }?.also { send = it } != null }
        assertEquals("application/pdf", send.type)
        // The 30-day statement is written under docs in the cache, and reading it as ASCII finds
        // the total line in the PDF text.
        val file = java.io.File(activity.cacheDir, "docs/PesaBridge-Statement-30d.pdf")
        assertTrue(file.readText(Charsets.US_ASCII).contains("Total paid out: KES 2,537.00"))
    } }

    @Test
    fun emailSendsTheStatementAndAnInvalidAddressIsRefused() { with(compose) {
        openExport()
        tap(str(R.string.more_send_to_email))
        // A bare address is refused before sending, and a full one is then sent. The dialog's
        // button is the last Send.
        type(str(R.string.more_email_address), "amina@")
        pressLast(str(R.string.more_send_to_email))
        waitForText("Enter a valid email address")
        type(str(R.string.more_email_address), "amina@example.com")
        pressLast(str(R.string.more_send_to_email))
        waitForText(str(R.string.vm_statement_sent_to, "amina@example.com"))
    } }

    @Test
    fun verifyAcceptsAnIssuedStatementsCodeAndTotalsOnly() { with(compose) {
        val pdf = standIn.server.call("GET", "/statement/pdf?days=30", "254700000001")
        // The code is the word characters after the label in the 30-day PDF text fetched for the
        // same account.
        val code = Regex("Statement code: (\\w+)").find(pdf)!!.groupValues[1]
        // Sets the account's national ID to 12345678, which the verify form must match.
        standIn.server.call("POST", "/kyc/basic", "254700000001", JSONObject().put("id_number", "12345678"))
        openExport()
        tap(str(R.string.more_verify_statement))
        waitForText(str(R.string.vstmt_field_paid_in))
        // The fields, in order: national ID, paid in, paid out, code.
        val fields = onAllNodes(hasSetTextAction())
        // With ID 87654321 the right code and totals still fail. With 12345678 they verify, and
        // changing paid out to 2,000.00 fails again.
        fields[0].performTextReplacement("87654321")
        fields[1].performTextReplacement("1,200.00")
        fields[2].performTextReplacement("2,537.00")
        fields[3].performTextReplacement(code)
        pressLast(str(R.string.vstmt_verify_button))
        waitForText(str(R.string.vstmt_not_verified))
        fields[0].performTextReplacement("12345678")
        pressLast(str(R.string.vstmt_verify_button))
        waitForText(str(R.string.vstmt_verified))
        waitForText("254700000001")
        fields[2].performTextReplacement("2,000.00")
        pressLast(str(R.string.vstmt_verify_button))
        waitForText(str(R.string.vstmt_not_verified))
    } }

    @Test
    fun spendSummaryTotalsMoneyOutByCategory() { with(compose) {
        unlockWallet()
        openCare(R.string.misc_care_check_usage)
        waitForText(str(R.string.grow_my_spend))
        // Out totals 2,537: Bills is the paybill with its charge, 2,030, and Transfers holds the
        // rest.
        waitForText("KES 2,537.00")
        waitForText("Bills")
        waitForText("KES 2,030.00")
        waitForText("Transfers")
    } }
}
