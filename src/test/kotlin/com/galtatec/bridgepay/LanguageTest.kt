package com.galtatec.bridgepay

import android.content.res.Configuration
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.galtatec.bridgepay.i18n.TranslatedResources
import com.galtatec.bridgepay.ui.LocaleManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun pickingADownloadedLanguageAppliesItAndServesItsPackOverTheBundledText() { with(compose) {
        tap("🌐 English")
        tap("Kiswahili")
        waitForText(str(R.string.auth_create_account))
        assertEquals("sw", LocaleManager.currentTag(activity))
        val sw = Configuration(activity.resources.configuration).apply { setLocale(Locale("sw")) }
        val res = TranslatedResources(activity.createConfigurationContext(sw).resources)
        assertEquals("Fungua akaunti", res.getString(R.string.auth_create_account))
        // Keys the pack lacks fall back to the bundled English.
        assertEquals(str(R.string.auth_log_in), res.getString(R.string.auth_log_in))
    } }
}
