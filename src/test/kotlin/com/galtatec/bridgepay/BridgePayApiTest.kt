/*
 * Calls BridgePayApi directly against the server that StandInRule runs, with no UI, and checks
 * both what the parsers read from responses and how failures come back. The helper ok unwraps a
 * result, and the token calls use a token the server issues for a known account.
 */
package com.galtatec.bridgepay

import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parsers and error paths of the calls the start path makes, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BridgePayApiTest {
    @get:Rule val standIn = StandInRule()

    /**
     * The cast is itself the assertion: an Err here fails the test with a ClassCastException
     * instead of a comparison message.
     */
    private fun <T> ok(r: ApiResult<T>): T = (r as ApiResult.Ok).data

    @Test
    fun contentCallsParseTheServersFields() = runBlocking {
        assertEquals("PesaBridge", ok(BridgePayApi.config()).name)
        val slide = ok(BridgePayApi.onboarding("en"))[1]
        assertEquals("Pay any till or paybill", slide.title)
        assertEquals("fade", slide.transition)
        assertEquals("See how", slide.ctaText)
        assertEquals(listOf("en", "sw"), ok(BridgePayApi.languages()).map { it.tag })
        val pack = ok(BridgePayApi.i18n("sw", ""))
        assertEquals("Fungua akaunti", pack.strings["auth_create_account"])
        assertTrue(ok(BridgePayApi.i18n("sw", pack.version)).notModified)
    }

    @Test
    fun walletCallsNeedAValidToken() = runBlocking {
        val token = standIn.server.issueToken("254700000001")
        val w = ok(BridgePayApi.balance(token))
        assertEquals("Amina Wanjiru", w.name)
        assertEquals(25000.0, w.available, 0.0)
        assertEquals(120, ok(BridgePayApi.securityPolicy(token)).relockSeconds)
        // An unknown token gives an Err carrying HTTP status 401 and the server's message text.
        val err = BridgePayApi.balance("not-a-session") as ApiResult.Err
        assertEquals(401, err.status)
        assertEquals("Session expired, please sign in again", err.message)
    }

    @Test
    fun anUnreachableServerIsAnErrWithoutStatus() = runBlocking {
        // With the server stopped there is no HTTP status at all, so the Err reports 0.
        standIn.server.stop()
        val err = BridgePayApi.config() as ApiResult.Err
        assertEquals(0, err.status)
    }
}
