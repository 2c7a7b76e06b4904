/*
 * Drives MainActivity from the welcome screen under Robolectric, tapping and typing by on-screen
 * text and waiting for the next screen's text before going on. After the UI is done, each test
 * reads the account from standIn.server to check what was stored, so both the screens and the
 * server state are covered.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-up and sign-in from the welcome screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    /**
     * Order 0 makes StandInRule the outer rule, so it is set up before the compose rule launches
     * the activity and torn down after it.
     */
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signUpWithTheSmsCodeAndIdLandsOnKycOnboarding() { with(compose) {
        tap(str(R.string.auth_create_account))
        type(str(R.string.auth_full_name), "Dan Mwangi")
        type(str(R.string.auth_mobile_number_hint), "254711222333")
        tap(str(R.string.auth_continue))
        waitForText("Test mode: your code is", substring = true)
        // The code is read from the server's account entry, which exists only once Continue has
        // been handled; waiting for the test-mode message first keeps getValue and the !! from
        // failing early.
        val code = standIn.server.accounts.getValue("254711222333").otp!!
        type(str(R.string.auth_otp_hint), code)
        type(str(R.string.auth_create_pin_hint), "1357")
        type(str(R.string.auth_confirm_pin), "1357")
        tap(str(R.string.auth_verify_secure))
        type(str(R.string.auth_id_number), "31234567")
        tap(str(R.string.auth_activate_wallet))
        waitForText(str(R.string.kyc_onboarding_banner))
        val account = standIn.server.accounts.getValue("254711222333")
        assertEquals("1357", account.pin)
        assertTrue(account.kycBasicDone)
    } }

    @Test
    fun aNumberTheServerKnowsIsSentToLogin() { with(compose) {
        tap(str(R.string.auth_create_account))
        type(str(R.string.auth_full_name), "Amina W")
        type(str(R.string.auth_mobile_number_hint), "254700000001")
        tap(str(R.string.auth_continue))
        waitForText(str(R.string.vm_number_already_registered))
        waitForText(str(R.string.auth_welcome_back))
    } }

    @Test
    fun aWrongPinShowsTheServersMessageAndTheRightOneOpensHome() { with(compose) {
        logIn("254700000001", "9999")
        waitForText("Wrong PIN. Please try again")
        type(str(R.string.auth_pin), "1234")
        tap(str(R.string.auth_log_in))
        waitForText(str(R.string.home_greeting_name, "Amina"))
        // KES 25,000.00 is this account's starting balance, the same figure the bill and boost
        // tests rely on.
        onNodeWithText("KES 25,000.00").assertExists()
    } }

    @Test
    fun anAccountWithoutBasicKycGoesToIdentity() { with(compose) {
        logIn("254700000003", "2468")
        waitForText(str(R.string.auth_activate_wallet))
        // No balance tag anywhere means home never opened.
        assertTrue(onAllNodesWithText(str(R.string.home_balance_tag)).fetchSemanticsNodes().isEmpty())
    } }
}
