/*
 * Runs KYC onboarding from MainActivity against the StandInRule server. Its seed lambda gives two
 * accounts partly completed KYC records before the activity starts. pickPhoto answers the gallery
 * picker: it writes a small JPEG to the cache, waits for the app's content-picker intent and
 * returns the file to it. ProfileSettingsTest reuses pickPhoto. One test completes the form built
 * from the server's schema and submits it. The other shows that a missing document blocks
 * submission in both the UI and the server.
 */
package com.galtatec.bridgepay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.galtatec.bridgepay.vm.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The gallery is the device's: answer the picker the app just launched with a photo made here. */
fun AppRule.pickPhoto() {
    val file = File(activity.cacheDir, "picked.jpg")
    // A 64 by 48 bitmap compressed as JPEG at quality 90 is enough for the upload path.
    file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    // Polls until the app has started an activity for result, and the assert below checks that it
    // was a get-content intent.
    waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val launched = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, launched.intent.action)
    // The result is delivered on the UI thread with RESULT_OK and the file's Uri as its data.
    runOnUiThread { shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
}

/** KYC from MainActivity: the onboarding form built from the server's schema, a document, submit. */
@RunWith(RobolectricTestRunner::class)
class KycTest {
    @get:Rule(order = 0) val standIn = StandInRule { s ->
        s.accounts.getValue("254700000003").kycDocs += listOf("id_back", "selfie")
        // 254700000002 has every field and both sides of the ID, but no selfie.
        s.accounts.getValue("254700000002").apply {
            kycFields += mapOf("occupation" to "student", "kra_pin" to "A001", "address" to "Kisumu")
            kycDocs += listOf("id_front", "id_back")
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun onboardingFillsTheSchemaUploadsAPhotoSubmitsAndLandsHome() { with(compose) {
        logIn("254700000003", "2468")
        type(str(R.string.auth_id_number), "29876543")
        tap(str(R.string.auth_activate_wallet))
        waitForText(str(R.string.kyc_onboarding_banner))
        listOf("KRA PIN", "Physical address", "ID (front)", "ID (back)", "Selfie").forEach { waitForText(it) }
        // The occupation is picked from a list. The Employed label is stored as employed, which
        // the final assert expects.
        tap("Occupation")
        tap("Employed")
        type("KRA PIN", "A123456789Z")
        type("Physical address", "Uganda Road, Eldoret")
        tap("ID (front)")
        tap(str(R.string.kyc_choose_gallery))
        pickPhoto()
        // Three uploaded markers: the two seeded documents plus the one just picked.
        waitFor { onAllNodesWithText(str(R.string.kyc_doc_uploaded)).fetchSemanticsNodes().size == 3 }
        tap(str(R.string.kyc_submit_finish))
        waitForText(str(R.string.home_greeting_name, "Chebet"))
        val a = standIn.server.accounts.getValue("254700000003")
        assertTrue("id_front" in a.kycDocs)
        assertEquals("employed", a.kycFields["occupation"])
        assertEquals("submitted", a.kycApp?.getString("state"))
    } }

    @Test
    fun aMissingDocumentKeepsSubmitOffAndTheServerRefusesIt() { with(compose) {
        logIn("254700000002", "4321")
        tap(str(R.string.home_verify_title_default))
        waitForText("Selfie")
        waitForText(str(R.string.kyc_complete_all))
        onNodeWithText(str(R.string.kyc_submit_review)).shown().assertIsNotEnabled()
        // ViewModelProvider on the activity returns the AppViewModel the screen already uses, so
        // submitKyc can be called past the disabled button. The server's refusal then shows as
        // text, and no application is stored.
        val vm = ViewModelProvider(activity)[AppViewModel::class.java]
        runOnUiThread { vm.submitKyc(emptyMap(), "tier2", submit = true) {} }
        waitForText("Upload your Selfie")
        assertEquals(null, standIn.server.accounts.getValue("254700000002").kycApp)
    } }
}
