package com.galtatec.bridgepay

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import com.galtatec.bridgepay.i18n.I18nStore
import com.galtatec.bridgepay.i18n.TranslatedContextWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

/**
 * Application entry point. I18nStore is initialized as early as possible so
 * every activity is born wrapped in translations.
 */
class PesaBridgeApp : Application() {

    override fun attachBaseContext(base: Context) {
        // Must run before wrapping, since the wrapper serves translations from the store.
        I18nStore.init(base)
        super.attachBaseContext(TranslatedContextWrapper(base))
    }

    override fun onCreate() {
        super.onCreate()
        installCrashRecovery()
        // Kick off a background dictionary fetch so a fresh cache warms early.
        val lang = resources.configuration.locales.let {
            // An empty locale list falls back to English rather than throwing on index 0.
            if (!it.isEmpty) it[0].language else "en"
        }
        // Fetch failures are swallowed; the app keeps whatever dictionary init loaded.
        CoroutineScope(Dispatchers.IO).launch { runCatching { I18nStore.fetch(lang) } }
    }

    // An uncaught exception must never leave the agent on a dead screen:
    // schedule a relaunch to Home and kill the process. A crash shortly after
    // a previous recovery is handed to the previous handler instead.
    private fun installCrashRecovery() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val prefs = getSharedPreferences("crash_guard", Context.MODE_PRIVATE)
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            Log.e("PesaBridge", "Uncaught exception — recovering to Home", error)
            val now = System.currentTimeMillis()
            // Timestamp 0 means no earlier restart, so the first crash is never treated as a loop;
            // a second crash within 8,000 ms of the last recovery is.
            val looping = now - prefs.getLong("last_restart", 0L) < 8_000
            if (looping) {
                // Already recovered recently — let the crash surface so it's
                // genuinely debuggable instead of looping.
                previous?.uncaughtException(thread, error)
                return@setDefaultUncaughtExceptionHandler
            }
            // Recorded before scheduling the relaunch so a crash during the relaunch itself counts
            // as looping.
            // Written synchronously: an asynchronous write is lost when the process is killed below.
            prefs.edit().putLong("last_restart", now).commit()
            // Failure to schedule must not stop the kill below; the process still exits without a
            // relaunch.
            runCatching {
                val launch = Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                val pi = PendingIntent.getActivity(
                    this, 0, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                (getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .set(AlarmManager.RTC, now + 250, pi)
            }
            // Killing the process here means the previous handler never runs on the recovery path.
            Process.killProcess(Process.myPid())
            exitProcess(2)
        }
    }
}
