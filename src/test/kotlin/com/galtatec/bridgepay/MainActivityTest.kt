/*
 * Checks a first launch with no stored session: the splash, then the welcome screen with slide
 * text served by the StandInRule server.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Its own wait helper, polling up to 15 seconds for any node with the text.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun withNothingStoredTheSplashLeadsToWelcomeWithTheServersSlides() {
        // Freezing the clock keeps the splash on screen while its tagline is asserted. Releasing
        // the clock lets the app move on to welcome.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText(compose.activity.getString(R.string.splash_tagline)).assertExists()
        compose.mainClock.autoAdvance = true
        waitForText("Money that moves with you")
        compose.onNodeWithText("Money that moves with you").assertIsDisplayed()
        compose.onNodeWithText(compose.activity.getString(R.string.auth_create_account)).assertIsDisplayed()
    }
}
