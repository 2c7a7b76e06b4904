package com.galtatec.bridgepay

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/**
 * PesaBridgeApp's crash handler: the first crash schedules MainActivity's relaunch and ends the
 * process; a second one within 8 s goes to the previous handler. Ending the process is stopped
 * here (it would end the test run) and seen as a SecurityException.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CrashRecoveryTest {
    private val app = ApplicationProvider.getApplicationContext<PesaBridgeApp>()
    private val seen = mutableListOf<Throwable>()
    /**
     * Read when the test object is built, before install replaces it, so restore can put it back.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()

    @Before fun install() {
        // Records what the recovery handler passes on, and the first crash must not reach it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        app.onCreate()   // installs the recovery handler over the recording one
        // Every permission check passes except exit, which throws so the end of the process can be
        // observed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { throw SecurityException("exit $status") }
        })
    }

    /**
     * Puts the original handler back so later tests in the process do not use the recording one.
     */
    @After fun restore() { System.setSecurityManager(null); Thread.setDefaultUncaughtExceptionHandler(before) }

    /**
     * runCatching keeps the SecurityException thrown in place of the exit as the result.
     */
    private fun crash() = runCatching {
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
    }

    @Test
    fun aCrashSchedulesTheRelaunchAndASecondOneSoonAfterIsPassedOn() {
        val exited = crash().exceptionOrNull()
        // The handler exits with status 2.
        assertEquals("exit 2", exited?.message)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        val intent = shadowOf(alarm!!.operation).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(seen.isEmpty())

        // The second crash, within 8 s, returns normally and reaches the recording handler.
        assertNull(crash().exceptionOrNull())
        assertEquals("boom", seen.single().message)
    }
}
