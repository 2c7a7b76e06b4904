/*
 * Checks what launch looks like for each kind of stored session. An accepted token opens home
 * behind the lock overlay, where the PIN or a fingerprint unlocks it. A token the server never
 * issued leads to the welcome screen. A one-second relock policy brings the lock back with no
 * input. Each class sets its case through StandInRule at order 0, before the activity starts.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowBiometricPrompt
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starting with a stored session: home behind the lock overlay, unlocked with the PIN. */
@RunWith(RobolectricTestRunner::class)
class StoredSessionTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Taps each character on the lock's keypad, in order.
     */
    private fun pin(digits: String) = digits.forEach { compose.tap(it.toString()) }

    @Test
    fun anAcceptedTokenOpensHomeLockedAndOnlyTheRightPinUnlocks() { with(compose) {
        waitForText(str(R.string.lock_enter_pin))
        // The account name shows behind the overlay, so home is already loaded while the app is
        // still locked.
        waitForText("Amina Wanjiru")
        pin("9999")
        // A wrong PIN shows the error and keeps the lock in place.
        waitForText(str(R.string.lock_incorrect_pin))
        pin("1234")
        waitForNoText(str(R.string.lock_enter_pin))
        waitForText(str(R.string.home_greeting_name, "Amina"))
    } }

    @Test
    fun theLockScreenOffersTheFingerprintAndOnlyARecognisedOneUnlocks() { with(compose) {
        waitForText(str(R.string.lock_enter_pin))
        // The lock screen opens the biometric prompt by itself; this waits until the shadow has
        // recorded it.
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "Cancelled")
        // Cancelling the prompt leaves the PIN lock up rather than unlocking.
        waitForText(str(R.string.lock_enter_pin))
        // The fingerprint key: the unlabelled key left of "0" on the pad's last row.
        val zero = onNodeWithText("0").fetchSemanticsNode().boundsInRoot
        onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })
            .fetchSemanticsNodes().filter { it.boundsInRoot.top == zero.top && it.boundsInRoot.left < zero.left }
            .let { assertEquals(1, it.size); onNode(SemanticsMatcher("fingerprint key") { n -> n.id == it[0].id }) }
            .performClick()
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Only this successful authentication clears the lock.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForNoText(str(R.string.lock_enter_pin))
    } }
}

@RunWith(RobolectricTestRunner::class)
class RejectedSessionTest {
    /**
     * With tokenValid false, the session stores "expired-token", which the server never issued.
     */
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001", tokenValid = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aTokenTheServerRejectsStartsOnWelcome() { with(compose) {
        waitForText(str(R.string.auth_create_account))
        // Beyond showing welcome, the app must not show the lock screen at all.
        assertTrue(onAllNodesWithText(str(R.string.lock_enter_pin)).fetchSemanticsNodes().isEmpty())
    } }
}

@RunWith(RobolectricTestRunner::class)
class IdleRelockTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001") {
        // setup runs on the server before the session is saved, so the app reads a relock time of
        // 1 second from the policy.
        it.seed.getJSONObject("security_policy").put("relock_seconds", 1)
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theAppLocksAgainAfterThePolicysIdleTime() { with(compose) {
        waitForText(str(R.string.lock_enter_pin))
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        // Each waitFor poll advances the main looper by 50 ms, so the 1-second idle time passes
        // and the lock returns with no input.
        waitForText(str(R.string.lock_enter_pin))
    } }
}
