package com.galtatec.bridgepay

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.stub.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * Starts the stand-in wallet server on 127.0.0.1 before the activity launches, and stops it after.
 * The session store outlives a test, so it is reset first: signed out, or, with [signedIn],
 * holding a token the server issued for that number (or one it never issued, without [tokenValid]).
 */
class StandInRule(
    private val signedIn: String? = null,
    private val tokenValid: Boolean = true,
    private val setup: (StandInServer) -> Unit = {},
) : ExternalResource() {
    lateinit var server: StandInServer
    override fun before() {
        // The server starts before the session is written, because issueToken and accounts need
        // the running server; setup runs here, before the activity launches, so its seed changes
        // shape the app's first requests.
        server = StandInServer.startForApp().also(setup)
        val session = Session(ApplicationProvider.getApplicationContext())
        // runBlocking makes every session write finish before this rule returns, so the activity,
        // launched by a later rule, reads the reset state.
        runBlocking {
            // Settings a test may change go back to their defaults.
            session.setHideBalance(false); session.setThemeMode("system"); session.setBiometric(false)
            session.setNotifications(true); session.setAutoLockSeconds(300)
            if (signedIn == null) session.clear()
            else session.save(if (tokenValid) server.issueToken(signedIn) else "expired-token", signedIn,
                server.accounts.getValue(signedIn).name)
        }
    }
    override fun after() { server.stop() }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/**
 * Waits for [condition], letting time pass on the main looper too (Robolectric's clock is paused:
 * a coroutine delay on the main dispatcher only ends when it moves).
 */
fun AppRule.waitFor(condition: () -> Boolean) = waitUntil(30_000) {
    // Each poll moves the paused main looper 50 ms on, so a 1 s delay in the app ends after about
    // 20 polls.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForNoText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

fun AppRule.str(id: Int, vararg args: Any): String = activity.getString(id, *args)

/** Scrolls the node into view when it sits in a scrolling container. */
fun SemanticsNodeInteraction.shown(): SemanticsNodeInteraction = apply { runCatching { performScrollTo() } }

/** Taps [text] once it shows and is enabled (a button that is off while the app is busy takes no click). */
fun AppRule.tap(text: String) {
    waitForText(text)
    // onNodeWithText needs exactly one match, so a text shown twice fails here rather than tapping
    // the wrong node.
    waitFor { !onNodeWithText(text).fetchSemanticsNode().config.contains(SemanticsProperties.Disabled) }
    onNodeWithText(text).shown().performClick()
}

/** The text field labelled [label]. */
fun AppRule.field(label: String): SemanticsNodeInteraction = onNode(hasSetTextAction() and hasText(label))

/**
 * performTextReplacement replaces the whole field, so typing twice into one field does not append.
 */
fun AppRule.type(label: String, text: String) { waitForText(label); field(label).shown().performTextReplacement(text) }

/** Signs in from the welcome screen with [msisdn] and [pin]. */
fun AppRule.logIn(msisdn: String, pin: String) {
    tap(str(R.string.auth_have_account))
    type(str(R.string.auth_mobile_number), msisdn)
    type(str(R.string.auth_pin), pin)
    tap(str(R.string.auth_log_in))
}

/** Opens a mini-app from home's Mini-apps page; its tile locks the app first, so [pin] unlocks it. */
fun AppRule.openMiniApp(tile: String, pin: String) {
    tap(str(R.string.miniapps_title))
    tap(tile)
    waitForText(str(R.string.lock_enter_pin))
    // Each digit is a key of the lock pad whose text is that digit.
    pin.forEach { tap(it.toString()) }
    waitForNoText(str(R.string.lock_enter_pin))
}
