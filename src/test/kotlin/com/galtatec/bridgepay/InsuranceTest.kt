/*
 * Drives the insurance mini-app through MainActivity against the StandInRule server, then checks
 * both what the screens show and the balance stored on the server's account. Each class pairs a
 * StandInRule, whose signed-in session starts locked, with a compose rule. The file-level helpers
 * unlock with the PIN, open the insurance hub and confirm paid actions in the PIN dialog. One
 * class buys a plan from an account with no cover. The other works on an account that already
 * holds several policies in different states.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Signs in with [pin] (the stored session starts locked) and opens the insurance hub. */
private fun AppRule.openInsurance(pin: String) {
    // Each PIN digit is a separate key on the lock keypad, so the string is tapped one character
    // at a time, and the next steps wait for the lock prompt to go.
    pin.forEach { tap(it.toString()) }
    waitForNoText(str(R.string.lock_enter_pin))
    waitForText(str(R.string.home_quick_actions))
    openMiniApp(str(R.string.miniapps_tuunza_insurance), pin)
    waitForText(str(R.string.insurance_my_cover))
}

private fun AppRule.enterPin(pin: String) {
    type(str(R.string.mflow_enter_pin), pin)
    tap(str(R.string.mflow_confirm_button))
}

@RunWith(RobolectricTestRunner::class)
class InsuranceBuyTest {
    /**
     * Order 0 makes this the outer rule, so its server and stored session exist before the compose
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matching the click action as well as the text leaves out any non-clickable node with the
     * same label, so onNode finds the single button.
     */
    private fun AppRule.buyButton() = onNode(hasText(str(R.string.insurance_buy_cover)) and hasClickAction())

    private fun AppRule.buyBasic(pin: String) {
        // A plan's button label is the get-cover string, a middle dot and the plan name, and the
        // beneficiary name is the only field filled.
        tap(str(R.string.insurance_get_cover) + " · Afya Basic")
        type(str(R.string.insurance_beneficiary_name), "Juma Hassan")
        buyButton().performClick()
        enterPin(pin)
    }

    @Test
    fun buyingAPlanChargesTheFirstPremiumAndShowsTheCoverInItsWaitingPeriod() { with(compose) {
        openInsurance("1234")
        waitForText(str(R.string.insurance_no_active_cover))
        buyBasic("1234")
        waitForText(str(R.string.vm_cover_activated))
        waitForText(str(R.string.insurance_status_waiting))
        // LocalDate.toString gives the ISO year-month-day form the screen is expected to print,
        // and a new cover is paid one week ahead.
        waitForText(str(R.string.insurance_cover_paid_until, LocalDate.now().plusWeeks(1).toString()))
        // The account starts at 25,000, so one KES 50 premium leaves 24,950.
        assertEquals(24_950.0, standIn.server.accounts.getValue("254700000001").balance, 0.001)
    } }

    @Test
    fun buyingRefusesAWrongPinAndAPremiumOverTheBalance() { with(compose) {
        openInsurance("1234")
        buyBasic("9999")
        waitForText("Wrong PIN")
        // The balance is cut on the server's account between attempts. The filled form stays open,
        // so only the buy button and the PIN are repeated, and neither refusal may move the 20.0.
        standIn.server.accounts.getValue("254700000001").balance = 20.0
        buyButton().performClick()
        enterPin("1234")
        waitForText("Your balance is not enough to pay KES 50.00")
        assertEquals(20.0, standIn.server.accounts.getValue("254700000001").balance, 0.001)
    } }
}

@RunWith(RobolectricTestRunner::class)
class InsurancePolicyTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000002")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Taken once per test instance, so every expected date in a test counts from the same day.
     */
    private val today: LocalDate = LocalDate.now()

    @Test
    fun payingAPremiumMovesThePaidUntilDateOnAWeek() { with(compose) {
        openInsurance("4321")
        waitForText(str(R.string.insurance_cover_paid_until, today.plusDays(5).toString()))
        onAllNodesWithText(str(R.string.insurance_pay_premium))[0].performClick()
        tap(str(R.string.insurance_another_week, "KES 50.00"))
        enterPin("4321")
        waitForText(str(R.string.vm_premium_paid))
        // The week is added to the old paid-until date, not to today, so today+5 becomes today+12,
        // and the wallet goes from 8,000 to 7,950.
        waitForText(str(R.string.insurance_cover_paid_until, today.plusDays(12).toString()))
        assertEquals(7_950.0, standIn.server.accounts.getValue("254700000002").balance, 0.001)
    } }

    @Test
    fun aHospitalClaimPaysTheNightsAndShowsInMyClaims() { with(compose) {
        openInsurance("4321")
        waitForText(str(R.string.insurance_file_claim))
        // Several policies each carry a file-claim button, and index 0 takes the first listed one.
        onAllNodesWithText(str(R.string.insurance_file_claim))[0].performClick()
        type(str(R.string.insurance_hospital_name), "Kenyatta National Hospital")
        // Admitted three days ago and discharged yesterday makes two nights, paid as KES 2,000
        // into the wallet: 8,000 becomes 10,000.
        type(str(R.string.insurance_admission_date), today.minusDays(3).toString())
        type(str(R.string.insurance_discharge_date), today.minusDays(1).toString())
        tap(str(R.string.insurance_submit_claim))
        waitForText(str(R.string.insurance_claim_paid_amount, "KES 2,000.00"))
        waitForText(str(R.string.insurance_claim_paid))
        assertEquals(10_000.0, standIn.server.accounts.getValue("254700000002").balance, 0.001)
    } }

    @Test
    fun claimsNeedTheFormFilledAndAreRefusedOnLapsedOrWaitingCover() { with(compose) {
        openInsurance("4321")
        waitForText(str(R.string.insurance_file_claim))
        onAllNodesWithText(str(R.string.insurance_file_claim))[0].performClick()
        waitForText(str(R.string.insurance_submit_claim))
        onNodeWithText(str(R.string.insurance_submit_claim)).assertIsNotEnabled()
        tap(str(R.string.insurance_type_funeral))
        type(str(R.string.insurance_deceased_name), "Peter Otieno")
        // Choosing another policy keeps the funeral details already typed. This one lapsed ten
        // days ago, so the server refuses the claim and nothing is paid.
        tap("Afya Plus")
        tap(str(R.string.insurance_submit_claim))
        waitForText("This cover lapsed on ${today.minusDays(10)}: pay a premium to renew it first")
        // This policy is still in its waiting period for another 50 days.
        tap("Afya Family")
        tap(str(R.string.insurance_submit_claim))
        waitForText("This cover is in its waiting period until ${today.plusDays(50)}")
        assertEquals(8_000.0, standIn.server.accounts.getValue("254700000002").balance, 0.001)
    } }

    @Test
    fun hospitalsAreSearchedByTown() { with(compose) {
        openInsurance("4321")
        tap(str(R.string.insurance_link_hospitals))
        waitForText("Kenyatta National Hospital")
        // The typed word is a town, not a hospital name: the list narrows to that town's hospital
        // and drops the one from elsewhere.
        type(str(R.string.insurance_search_hospital), "mombasa")
        waitForText("Coast General Hospital")
        waitForNoText("Kenyatta National Hospital")
    } }

    @Test
    fun howItWorksShowsTheQuestionsAndAnswers() { with(compose) {
        openInsurance("4321")
        tap(str(R.string.insurance_link_how_it_works))
        waitForText("What happens if I miss a premium?")
        waitForText("Your cover lapses on the paid-until date. Pay a premium to renew it from that day.")
    } }
}
