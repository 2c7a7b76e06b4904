/*
 * Exercises the International mini-app end to end: sending to a mobile wallet abroad, the global
 * card, a linked e-wallet account and tracking and claiming cash transfers. The top-level helpers
 * on AppRule unlock, open the hub, confirm the PIN dialog and wait out snackbars. Each class
 * launches MainActivity after StandInRule (order 0) has signed the account in. Money checks read
 * the server's balance, which starts at 25,000. The conversions seen here all use 129.5 KES per
 * USD.
 */
package com.galtatec.bridgepay

import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.GlobalCard
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Unlocks the stored session and opens the International mini-app's hub. */
private fun AppRule.openInternational() {
    "1234".forEach { tap(it.toString()) }
    // Waiting for the lock prompt to go, then for home, keeps the mini-app tap from landing on the
    // lock screen.
    waitForNoText(str(R.string.lock_enter_pin))
    waitForText(str(R.string.home_quick_actions))
    openMiniApp(str(R.string.miniapps_international), "1234")
    waitForText(str(R.string.global_intl_intro))
}

/**
 * Every money-moving action in this file confirms through this dialog. Whether the PIN was
 * accepted is checked by the caller's next wait.
 */
private fun AppRule.enterPin(pin: String) {
    type(str(R.string.mflow_enter_pin), pin)
    tap(str(R.string.mflow_confirm_button))
}

/** Waits for the snackbar [message], then for it to go (it would cover the buttons below it). */
private fun AppRule.snack(message: String) { waitForText(message); waitForNoText(message) }

/**
 * The account signed in for both classes; its PIN is 1234.
 */
private const val AMINA = "254700000001"

/** Send abroad and the global card. */
@RunWith(RobolectricTestRunner::class)
class GlobalSendCardTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = AMINA)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Read from the server on each call, so it reflects the latest change.
     */
    private fun balance() = standIn.server.accounts.getValue(AMINA).balance

    private fun AppRule.fillUgandaTransfer(amount: String) {
        tap(str(R.string.global_send_to_mobile))
        tap(str(R.string.global_select_country))
        waitForText("Uganda")
        // Only countries that take mobile-wallet transfers are listed.
        assertTrue(onAllNodesWithText("United Kingdom").fetchSemanticsNodes().isEmpty())
        tap("Uganda")
        // The phone field is found by its label with the chosen country's dialling code appended.
        type(str(R.string.global_recipient_phone) + " (+256)", "772123456")
        type(str(R.string.global_amount_you_send_kes), amount)
        tap("Salary")
        tap("Family support")
    }

    @Test
    fun sendAbroadShowsTheQuoteAndSendsWithThePin() { with(compose) {
        openInternational()
        fillUgandaTransfer("1000")
        // The quote turns 1,000 KES into 28,600 UGX, which is 28.6 per shilling, and is shown
        // before continuing.
        waitForText("UGX 28,600.00")
        tap(str(R.string.mflow_continue))
        tap(str(R.string.global_confirm_send))
        enterPin("1234")
        waitForText(str(R.string.misc_transaction_successful))
        assertEquals(23_950.0, balance(), 0.001)
    } }

    @Test
    fun sendAbroadRefusesAWrongPinAndAnAmountOverTheBalance() { with(compose) {
        openInternational()
        fillUgandaTransfer("1000")
        tap(str(R.string.mflow_continue))
        tap(str(R.string.global_confirm_send))
        enterPin("9999")
        // Waiting for the snackbar to leave keeps it from covering the continue button.
        snack("Wrong PIN")
        // The balance is lowered on the server between attempts. The form still holds the same
        // transfer, so continue and confirm resubmit it.
        standIn.server.accounts.getValue(AMINA).balance = 500.0
        tap(str(R.string.mflow_continue))
        tap(str(R.string.global_confirm_send))
        enterPin("1234")
        waitForText("Your balance of KES 500.00 is not enough for KES 1,050.00")
        // The refused send leaves the 500 untouched.
        assertEquals(500.0, balance(), 0.001)
    } }

    @Test
    fun theCardIsCreatedRevealedForAMinuteFundedAndWithdrawn() { with(compose) {
        openInternational()
        tap(str(R.string.global_global_card))
        tap(str(R.string.global_create_my_card))
        waitForText(str(R.string.global_card_balance))
        // The estimator's computed KES amount, thousands separator and all, can be edited.
        type("🇺🇸 USD", "100")
        field("🇰🇪 KES").assert(hasText("12,950.00"))
        // The reverse direction accepts the separator: 25,900 ÷ 129.5 = 200.00 USD.
        type("🇰🇪 KES", "25,900.00")
        field("🇺🇸 USD").assert(hasText("200.00"))
        // The CVV shows as dots until the details are revealed with the PIN.
        val masked = str(R.string.global_cvv) + " •••"
        waitForText(masked)
        tap(str(R.string.global_see_card_details))
        enterPin("1234")
        waitForNoText(masked)
        // Both the Compose test clock and the main looper move forward one second per step, 61
        // times. Whichever one drives the reveal timer sees just over a minute pass, so the CVV
        // masks again.
        repeat(61) { mainClock.advanceTimeBy(1_000); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        waitForText(masked)
        // 1,295 KES at 129.5 per dollar loads USD 10.00 and takes the wallet from 25,000 to
        // 23,705.
        type(str(R.string.global_amount_in_kes), "1295")
        tap(str(R.string.global_top_up))
        enterPin("1234")
        snack(str(R.string.vm_card_topped_up))
        waitForText("USD 10.00")
        assertEquals(23_705.0, balance(), 0.001)
        // Withdrawing 4 USD leaves 6.00 on the card and returns 4 × 129.5 = 518 KES: 23,705 + 518
        // = 24,223.
        type(str(R.string.global_amount_in_usd), "4")
        tap(str(R.string.global_withdraw))
        enterPin("1234")
        waitForText("USD 6.00")
        waitForText("Top up from wallet")
        assertEquals(24_223.0, balance(), 0.001)
    } }

    @Test
    fun aFrozenCardRefusesTopUpsOverdraftNeedsTier2AndTheDesignIsSaved() { with(compose) {
        openInternational()
        tap(str(R.string.global_global_card))
        tap(str(R.string.global_create_my_card))
        waitForText(str(R.string.global_card_balance))
        // The first toggleable node is the freeze switch, as the frozen snackbar that follows
        // confirms.
        onAllNodes(isToggleable())[0].shown().performClick()
        snack(str(R.string.vm_card_frozen))
        type(str(R.string.global_amount_in_kes), "500")
        tap(str(R.string.global_top_up))
        enterPin("1234")
        snack("Your card is frozen: unfreeze it first")
        // The account is dropped to tier1 on the server so the next toggle request meets the tier
        // rule.
        standIn.server.accounts.getValue(AMINA).kycTier = "tier1"
        // The second toggle asks for the overdraft, which a tier1 account is refused.
        onAllNodes(isToggleable())[1].shown().performClick()
        snack("BridgeBoost for your card needs a tier 2 account")
        tap(str(R.string.global_change_colour_or_image))
        tap("Midnight")
        tap(str(R.string.global_layout_minimal))
        tap(str(R.string.global_update_card))
        waitForText(str(R.string.global_card_balance))
        // The card is read back through the API with a token from the server's map. This checks
        // what was stored, not just what the screen shows.
        val card = runBlocking { BridgePayApi.cardGet(standIn.server.tokens.keys.first()) } as ApiResult.Ok<GlobalCard>
        // The chosen theme and layout are saved. The card is still frozen, and the balance is
        // unchanged because the frozen card refused the top-up.
        assertEquals(listOf("midnight", "minimal", "frozen"), listOf(card.data.theme, card.data.layout, card.data.state))
        assertEquals(25_000.0, balance(), 0.001)
    } }
}

/** PayPal and Western Union. */
@RunWith(RobolectricTestRunner::class)
class GlobalPayPalWuTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = AMINA)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private fun balance() = standIn.server.accounts.getValue(AMINA).balance

    private fun AppRule.linkPaypal(email: String) {
        type(str(R.string.global_paypal_email), email)
        tap(str(R.string.global_link_account))
    }

    @Test
    fun payPalIsLinkedToppedUpWithdrawnAndUnlinked() { with(compose) {
        openInternational()
        tap("PayPal")
        linkPaypal("amina@example.com")
        snack(str(R.string.vm_paypal_linked))
        // A newly linked account opens with USD 120.50.
        waitForText("USD 120.50")
        type(str(R.string.global_amount_in_kes), "1295")
        tap(str(R.string.global_top_up))
        enterPin("1234")
        snack(str(R.string.vm_paypal_topped_up))
        // 1,295 KES adds 10 USD: 120.50 + 10 = 130.50.
        waitForText("USD 130.50")
        type(str(R.string.global_amount_in_usd), "30.5")
        tap(str(R.string.global_withdraw))
        enterPin("1234")
        snack(str(R.string.vm_withdrawn_to_wallet))
        waitForText("USD 100.00")
        // 25,000 − 1,295 + 30.5 × 129.5 (3,949.75) = 27,654.75.
        assertEquals(27_654.75, balance(), 0.001)
        tap(str(R.string.global_unlink))
        // Unlinking returns to the screen shown before any account was linked.
        waitForText(str(R.string.global_welcome_to_paypal))
    } }

    @Test
    fun payPalRefusesABadEmailAWrongPinAndAWithdrawalOverItsBalance() { with(compose) {
        openInternational()
        tap("PayPal")
        linkPaypal("amina")
        snack("Enter the email address of your PayPal account")
        linkPaypal("amina@example.com")
        snack(str(R.string.vm_paypal_linked))
        type(str(R.string.global_amount_in_kes), "1000")
        tap(str(R.string.global_top_up))
        enterPin("9999")
        snack("Wrong PIN")
        type(str(R.string.global_amount_in_usd), "500")
        tap(str(R.string.global_withdraw))
        enterPin("1234")
        // A withdrawal over the linked balance is refused, with both amounts in the message, and
        // the wallet stays at 25,000.
        waitForText("Your PayPal balance of USD 120.50 is not enough for USD 500.00")
        assertEquals(25_000.0, balance(), 0.001)
    } }

    @Test
    fun aWesternUnionTransferIsTrackedAndClaimedOnce() { with(compose) {
        openInternational()
        tap(str(R.string.global_western_union))
        // Recent transfers are listed as soon as the screen opens.
        waitForText("Mary Wanjiru")
        type(str(R.string.global_tracking_number_mtcn), "1234567890")
        tap(str(R.string.global_track_transfer))
        // A valid 10-digit MTCN shows the sender before anything is claimed.
        waitForText(str(R.string.global_from_sender, "John Smith"))
        tap(str(R.string.global_claim_amount, "KES 12,950.00"))
        snack(str(R.string.vm_money_claimed))
        waitForText("John Smith")
        // Claiming credits KES 12,950: 25,000 + 12,950 = 37,950.
        assertEquals(37_950.0, balance(), 0.001)
        // Tracking the same MTCN again shows it as claimed, so a transfer pays out only once.
        tap(str(R.string.global_track_transfer))
        waitForText(str(R.string.global_from_sender, "John Smith"))
        // The tracked transfer and both recent ones (Mary's was claimed before) read as claimed.
        waitFor { onAllNodesWithText(str(R.string.global_already_claimed)).fetchSemanticsNodes().size == 3 }
    } }

    @Test
    fun trackingRefusesAShortMtcnAndAnotherReceiversTransfer() { with(compose) {
        openInternational()
        tap(str(R.string.global_western_union))
        type(str(R.string.global_tracking_number_mtcn), "123")
        tap(str(R.string.global_track_transfer))
        // A number shorter than 10 digits is refused with the length rule.
        waitForText("An MTCN has 10 digits")
        type(str(R.string.global_tracking_number_mtcn), "9876543210")
        tap(str(R.string.global_track_transfer))
        // A well-formed MTCN that is not addressed to this account is refused as unknown, and no
        // money moves.
        waitForText("No transfer to you with MTCN 9876543210")
        assertEquals(25_000.0, balance(), 0.001)
    } }
}
