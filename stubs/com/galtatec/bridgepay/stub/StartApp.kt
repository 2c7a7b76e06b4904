/*
 * The README's start command: runs the stand-in wallet server and MainActivity under Robolectric
 * (the host), and prints the text of each screen it reaches. Not part of the test suite
 * (`mvn test -Dtest=StartApp` runs it).
 */
package com.galtatec.bridgepay.stub

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.galtatec.bridgepay.MainActivity
import com.galtatec.bridgepay.R
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private lateinit var server: StandInServer
    @get:Rule(order = 0) val standIn = object : ExternalResource() {
        override fun before() { server = StandInServer.startForApp(); println("Stand-in wallet server: ${server.baseUrl}") }
        override fun after() = server.stop()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun screenText(): List<String> = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
        val out = mutableListOf<String>()
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(root); out
    }

    @Test
    fun start() {
        compose.mainClock.autoAdvance = false
        println("== Splash ==\n" + screenText().joinToString("\n"))
        compose.mainClock.autoAdvance = true
        val create = compose.activity.getString(R.string.auth_create_account)
        compose.waitUntil(20_000) { compose.onAllNodesWithText(create).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println("== Welcome ==\n" + screenText().joinToString("\n"))
    }
}
