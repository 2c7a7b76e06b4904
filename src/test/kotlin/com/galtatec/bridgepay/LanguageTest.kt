/*
 * Switches the welcome screen's language to a downloaded pack, then checks that translated keys
 * replace the bundled text and that keys the pack lacks fall back to it.
 */
package com.galtatec.bridgepay

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun pickingADownloadedLanguageDrawsTheScreenFromItsPackOverTheBundledText() { with(compose) {
        tap("🌐 English")
        tap("Kiswahili")
        waitForText("🌐 Kiswahili")
        waitForText("Fungua akaunti")
        // The welcome panels are keys the pack lacks: they stay in the bundled English.
        val panels = listOf(R.string.auth_panel1_title, R.string.auth_panel2_title, R.string.auth_panel3_title,
            R.string.auth_panel4_title, R.string.auth_panel5_title).map { str(it) }
        // Any one of the five panel titles on screen proves the fallback.
        waitFor { panels.any { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
    } }
}
