/*
 * Drives the chama screens of MainActivity while seeding and reading the server's account data
 * directly. StandInRule has order 0, so it wraps the compose rule, and a signed-in session exists
 * before the activity launches. Each test unlocks with PIN 1234 and walks from home to the chama
 * list. Some tests first prepare state through BridgePayApi, using a token for the same account,
 * so the UI only has to show it or act on it. Balance checks read the server's account, which
 * starts at 25,000.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chamas: create, join by code, the detail with members and cycles, contribute, pay out. */
@RunWith(RobolectricTestRunner::class)
class ChamaTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, not a stored value, so each read sees the account as the server holds it
     * at that moment.
     */
    private val amina get() = standIn.server.accounts.getValue("254700000001")
    /**
     * It is lazy so the token is issued only when first used, after the rule has started the
     * server.
     */
    private val token by lazy { standIn.server.issueToken("254700000001") }

    /**
     * The four digits are tapped one key at a time. Waiting for the PIN prompt to go keeps the
     * next tap from landing on the lock screen.
     */
    private fun openChamas() { with(compose) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        tap(str(R.string.home_view_all))
        tap("Chamas")
        waitForText(str(R.string.chama_intro))
    } }

    /**
     * Both contribute and pay out go through this, because each asks for the PIN before money
     * moves.
     */
    private fun withPin(button: String, pin: String) { with(compose) {
        tap(button)
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    } }

    @Test
    fun aNewChamaIsListedWithItsTreasurerFirstInTheRotation() { with(compose) {
        openChamas()
        waitForText(str(R.string.chama_empty))
        tap(str(R.string.chama_new))
        type(str(R.string.chama_name_label), "Wanjiru Family")
        type(str(R.string.chama_contribution_amount), "500")
        tap(str(R.string.chama_create))
        waitForText(str(R.string.vm_chama_created))
        tap("Wanjiru Family")
        // The creator is listed first in the rotation and is shown as treasurer, with the pay-out
        // action offered.
        waitForText("1. Amina Wanjiru")
        waitForText(str(R.string.chama_treasurer))
        waitForText(str(R.string.chama_pay_out))
    } }

    @Test
    fun joiningByCodeAddsTheMemberToTheRotation() { with(compose) {
        openChamas()
        tap(str(R.string.chama_join_a_chama))
        // The code is typed in lower case, while the API calls in the other tests use UMOJA1. Both
        // reach the same chama.
        type(str(R.string.chama_code_label), "umoja1")
        tap(str(R.string.chama_join))
        waitForText(str(R.string.vm_joined_chama))
        tap("Umoja Savers")
        // The existing member keeps position 1 and the joiner is appended, so joining does not
        // reorder the rotation.
        waitForText("1. Brian Otieno")
        waitForText("2. Amina Wanjiru")
        waitForText(str(R.string.chama_cycle, 1))
        // Right after joining, cycle 1 has collected 0 of its 2,000 target.
        waitForText(str(R.string.chama_cycle_collected, "KES 0.00", "KES 2,000.00"))
    } }

    @Test
    fun aContributionWithThePinMovesMoneyIntoThePool() { with(compose) {
        // Joining through the API first puts the chama on the list without driving the join form.
        runBlocking { BridgePayApi.chamaJoin(token, "UMOJA1", 0.0) }
        openChamas()
        tap("Umoja Savers")
        withPin(str(R.string.chama_contribute), "1234")
        // The contribution of 1,000 takes the balance from 25,000 to 24,000. Waiting on the
        // server's value shows the money really moved.
        waitFor { amina.balance == 24_000.0 }
        tap(str(R.string.misc_done))
        // Leaving and reopening the chama reloads the detail, so the collected total of 1,000
        // comes fresh from the server.
        tap(str(R.string.home_view_all))
        tap("Chamas")
        tap("Umoja Savers")
        waitForText(str(R.string.chama_cycle_collected, "KES 1,000.00", "KES 2,000.00"))
    } }

    @Test
    fun theTreasurerPaysTheCycleOutToItsRecipient() { with(compose) {
        runBlocking {
            val created = BridgePayApi.chamaCreate(token, "Wanjiru Family", "merry-go-round", "monthly", 500.0)
            // The create response holds the first cycle's id under data.next_cycle.id. The API
            // contribution needs that id.
            val cycle = (created as ApiResult.Ok).data.getJSONObject("data").getJSONObject("next_cycle").getInt("id")
            // Paying 500 in with the right PIN leaves 24,500 and fills the cycle, so the pay-out
            // is ready.
            BridgePayApi.chamaContribute(token, cycle, "1234")
        }
        openChamas()
        tap("Wanjiru Family")
        withPin(str(R.string.chama_pay_out), "1234")
        // The treasurer is also first in the rotation, so the 500 paid out comes back to the same
        // account: 24,500 + 500 = 25,000.
        waitFor { amina.balance == 25_000.0 }
        tap(str(R.string.misc_done))
        tap(str(R.string.home_view_all))
        tap("Chamas")
        tap("Wanjiru Family")
        // After the payout the chama moves to cycle 2. The member line shows both 500 contributed
        // and 500 received.
        waitForText(str(R.string.chama_cycle, 2))
        waitForText(str(R.string.chama_member_contributes, "KES 500.00") + " · " + str(R.string.chama_member_got, "KES 500.00"))
    } }

    @Test
    fun anUnknownCodeAndAWrongPinAreRefused() { with(compose) {
        runBlocking { BridgePayApi.chamaJoin(token, "UMOJA1", 0.0) }
        openChamas()
        tap(str(R.string.chama_join_a_chama))
        type(str(R.string.chama_code_label), "NOPE12")
        tap(str(R.string.chama_join))
        waitForText("No chama has the code NOPE12")
        tap("Umoja Savers")
        withPin(str(R.string.chama_contribute), "9999")
        waitForText("Wrong PIN")
        // Neither the refused code nor the wrong PIN moves any money, so the balance stays at
        // 25,000.
        assertEquals(25_000.0, amina.balance, 0.001)
    } }
}
