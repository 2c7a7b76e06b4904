/*
 * Tests the points mini-app for 254700000001, which starts with 1,200 points and a 25,000 wallet.
 * openPoints unlocks home, finds the tile by search and unlocks again for the mini-app. act fills
 * one points action and confirms it with the PIN. Successful actions check the points shown and
 * the wallet. Refusals check the server's message and that no cash moved.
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

/** BridgePoints: the balance and statements, redeeming, sending, donating, paying with points, the calculator. */
@RunWith(RobolectricTestRunner::class)
class PointsTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val amina get() = standIn.server.accounts.getValue("254700000001")

    private fun openPoints() { with(compose) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        // The tile sits below the fold of the mini-apps grid: search for it, then unlock again.
        tap(str(R.string.miniapps_title))
        type(str(R.string.miniapps_search_apps), "Points")
        tap("BridgePoints")
        waitForText(str(R.string.lock_enter_pin))
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        waitForText(str(R.string.points_n_points, 1200))
    } }

    /** Fills an action: the target field if any, the points, then its button and the PIN. */
    private fun act(action: Int, points: String, button: Int, pin: String = "1234", target: Pair<Int, String>? = null) { with(compose) {
        tap(str(action))
        // The target field is typed only when a label and value pair is given.
        target?.let { (label, v) -> type(str(label), v) }
        type(str(R.string.points_field_label), points)
        tap(str(button))
        type(str(R.string.mflow_enter_pin), pin)
        tap(str(R.string.mflow_confirm_button))
    } }

    @Test
    fun redeemingPointsPaysTheirCashValueIntoTheWallet() { with(compose) {
        openPoints()
        waitForText("Welcome bonus")
        tap(str(R.string.points_action_redeem))
        type(str(R.string.points_field_label), "200")
        // 200 points are worth KES 100, half a shilling each.
        waitForText(str(R.string.points_value_equals, "KES 100.00"))
        tap(str(R.string.points_btn_redeem))
        type(str(R.string.mflow_enter_pin), "1234")
        tap(str(R.string.mflow_confirm_button))
        waitForText(str(R.string.points_n_points, 1000))
        // The cash value lands in the wallet, 25,000 + 100 = 25,100, leaving 1,000 points.
        assertEquals(25_100.0, amina.balance, 0.001)
        tap(str(R.string.points_tab_redemption))
        waitForText("Redeemed for cash")
    } }

    @Test
    fun sendingDonatingAndPayingWithPointsSpendThem() { with(compose) {
        openPoints()
        act(R.string.points_action_transfer, "100", R.string.points_btn_send, target = R.string.points_recipient_phone to "0700000002")
        waitForText(str(R.string.vm_points_sent, 100))
        tap(str(R.string.points_action_donate))
        tap("Kenya Red Cross")
        type(str(R.string.points_field_label), "50")
        tap(str(R.string.points_btn_donate))
        type(str(R.string.mflow_enter_pin), "1234")
        tap(str(R.string.mflow_confirm_button))
        waitForText(str(R.string.vm_points_donated_thanks, 50))
        act(R.string.points_action_pay, "100", R.string.points_btn_pay, target = R.string.points_paybill_till to "5001")
        waitForText(str(R.string.vm_points_paid, "Java House", 100))
        // 1,200 less 100 sent, 50 donated and 100 paid is 950, and none of the three moves cash.
        waitForText(str(R.string.points_n_points, 950))
        assertEquals(25_000.0, amina.balance, 0.001)
    } }

    @Test
    fun theCalculatorShowsThePointsASpendEarns() { with(compose) {
        openPoints()
        tap(str(R.string.points_action_calc))
        type(str(R.string.points_amount_label), "2500")
        // A spend of 2,500 earns 25 points, one per 100 shillings.
        waitForText(str(R.string.points_you_would_earn, 25))
    } }

    @Test
    fun redeemingOverTheBalanceUnderTheMinimumOrWithAWrongPinAndSendingToAnUnknownNumberAreRefused() { with(compose) {
        openPoints()
        act(R.string.points_action_redeem, "5000", R.string.points_btn_redeem)
        // 5,000 is over the 1,200 held. The form stays open, so later tries only retype the
        // points, press redeem and give the PIN.
        waitForText("You have only 1,200 points")
        type(str(R.string.points_field_label), "50")
        tap(str(R.string.points_btn_redeem))
        type(str(R.string.mflow_enter_pin), "1234")
        tap(str(R.string.mflow_confirm_button))
        // 50 points is below the 100-point minimum.
        waitForText("Redeem at least 100 points")
        type(str(R.string.points_field_label), "200")
        tap(str(R.string.points_btn_redeem))
        type(str(R.string.mflow_enter_pin), "9999")
        tap(str(R.string.mflow_confirm_button))
        waitForText("Wrong PIN")
        // Back leaves the redeem form so the transfer action can be opened.
        onNodeWithContentDescription("Back").performClick()
        act(R.string.points_action_transfer, "100", R.string.points_btn_send, target = R.string.points_recipient_phone to "0799999999")
        // The typed 0799999999 appears as 254799999999, with 254 replacing the leading 0.
        waitForText("No BridgePay wallet has the number 254799999999")
        assertEquals(25_000.0, amina.balance, 0.001)
    } }
}
