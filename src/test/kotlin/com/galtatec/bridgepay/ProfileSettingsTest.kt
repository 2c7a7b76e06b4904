/*
 * Drives the profile and settings screens reached from home's profile photo, for 254700000001.
 * Settings changes are checked in Session, the app's stored preferences. PIN and photo changes are
 * checked on the server's account. switchOf finds a row's switch by its position next to the row
 * title. The biometric tests set Robolectric's BiometricManager shadow before opening settings, so
 * the switch's enabled state follows it.
 */
package com.galtatec.bridgepay

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.galtatec.bridgepay.data.Session
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import kotlin.math.abs

/** Profile, settings, change PIN and log out, from home's profile photo. */
@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    @get:Rule(order = 0) val standIn = StandInRule(signedIn = "254700000001")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read opens a new Session over the application context and sees what the
     * app stored.
     */
    private val session get() = Session(ApplicationProvider.getApplicationContext())

    private fun openProfile() = with(compose) {
        "1234".forEach { tap(it.toString()) }
        waitForNoText(str(R.string.lock_enter_pin))
        // The greeting with the account's name marks home as loaded before the profile photo is
        // tapped.
        waitFor { onAllNodesWithText(str(R.string.home_greeting_name, "Amina")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("profile").performClick()
        waitForText(str(R.string.misc_quick_care))
    }

    private fun openSettings() = with(compose) { openProfile(); tap(str(R.string.misc_all_settings)); waitForText(str(R.string.settings_title)) }

    /** The switch on the row titled [title] (the switch nearest to the title, vertically). */
    private fun switchOf(title: String): SemanticsNodeInteraction = with(compose) {
        val y = onNodeWithText(title).shown().fetchSemanticsNode().boundsInRoot.center.y
        val all = onAllNodes(isToggleable())
        // The switch whose centre is vertically closest to the title's centre wins. With the title
        // at y 400 and switches at 380 and 460, the distances are 20 and 60, so the first switch
        // is chosen. minBy throws if no toggleable node exists.
        val i = all.fetchSemanticsNodes().withIndex().minBy { (_, n) -> abs(n.boundsInRoot.center.y - y) }.index
        all[i]
    }

    @Test
    fun profileShowsTheDetailsAndANewPhotoFromTheGalleryReachesTheServer() { with(compose) {
        openProfile()
        waitForText("254700000001")
        waitForText("Tier 2 — Verified")
        tap(str(R.string.misc_change_photo))
        pickPhoto()
        waitForText(str(R.string.vm_profile_photo_updated))
        // A non-empty avatar on the server's account shows the upload arrived.
        assertTrue(standIn.server.accounts.getValue("254700000001").avatar.isNotEmpty())
    } }

    @Test
    fun logOutClearsTheStoredTokenAndReturnsToWelcome() { with(compose) {
        openProfile()
        tap(str(R.string.misc_log_out))
        waitForText(str(R.string.auth_have_account))
        assertNull(runBlocking { session.token() })
    } }

    @Test
    fun settingsChangeThemeHideBalanceAutoLockNotificationsAndBiometricsAndKeepThem() { with(compose) {
        // Reports biometric hardware as usable, so the biometrics switch can be turned on.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        openSettings()
        tap(str(R.string.settings_theme_dark))
        switchOf(str(R.string.settings_hide_balance_title)).performClick()
        switchOf(str(R.string.settings_push_title)).performClick()
        switchOf(str(R.string.settings_biometrics_title)).performClick()
        tap(str(R.string.settings_autolock_1min))
        // Waits on the one-minute auto-lock, the last setting tapped, before reading the other
        // settings once.
        waitFor { runBlocking { session.autoLockSeconds() } == 60 }
        runBlocking {
            assertEquals("dark", session.themeMode())
            assertTrue(session.hideBalance())
            assertEquals(false, session.notifications())
            assertTrue(session.biometric())
        }
    } }

    @Test
    fun withoutBiometricHardwareTheSwitchIsOff() { with(compose) {
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        openSettings()
        switchOf(str(R.string.settings_biometrics_title)).assertIsNotEnabled()
    } }

    @Test
    fun changePinNeedsTheCurrentPinAndAMatchingNewOne() { with(compose) {
        openSettings()
        tap(str(R.string.settings_change_pin_title))
        type(str(R.string.more_current_pin), "9999")
        type(str(R.string.more_new_pin), "5678")
        type(str(R.string.more_confirm_new_pin), "5679")
        // A confirmation that differs from the new PIN keeps update disabled. Once they match, the
        // server checks the current PIN.
        onNodeWithText(str(R.string.more_update_pin)).assertIsNotEnabled()
        type(str(R.string.more_confirm_new_pin), "5678")
        tap(str(R.string.more_update_pin))
        waitForText("Your current PIN is wrong")
        type(str(R.string.more_current_pin), "1234")
        tap(str(R.string.more_update_pin))
        waitForText(str(R.string.more_pin_updated))
        // The new PIN is stored only after the current one was given correctly.
        assertEquals("5678", standIn.server.accounts.getValue("254700000001").pin)
    } }
}
