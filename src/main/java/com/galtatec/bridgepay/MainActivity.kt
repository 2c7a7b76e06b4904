package com.galtatec.bridgepay

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.galtatec.bridgepay.i18n.TranslatedContextWrapper
import com.galtatec.bridgepay.ui.LocaleManager
import com.galtatec.bridgepay.ui.theme.BridgePayTheme
import com.galtatec.bridgepay.vm.AppViewModel
import java.util.Locale

/** The launcher activity: one Compose tree over the app-wide [AppViewModel]. */
class MainActivity : ComponentActivity() {
    /**
     * Survives recreate(), so its state outlives a language change.
     */
    private val vm: AppViewModel by viewModels()

    /** The language this activity's text is drawn in. */
    private var lang = ""

    /** The activity's resources carry the app language and serve its downloaded pack over the bundled text. */
    override fun attachBaseContext(base: Context) {
        // Read before wrapping and kept, so the locale-service hook can tell when the stored tag
        // differs from the one drawn.
        lang = LocaleManager.currentTag(base)
        val conf = Configuration(base.resources.configuration).apply { setLocale(Locale(lang)) }
        // The wrapper gets the context that already carries the locale.
        super.attachBaseContext(TranslatedContextWrapper(base.createConfigurationContext(conf)))
    }

    /**
     * The language picker sets the app language through this activity's locale service; once it has,
     * the activity is created again in that language (the host gives it no configuration change).
     */
    override fun getSystemService(name: String): Any? = super.getSystemService(name).also {
        // Posted so the check runs after the picker's call returns. After recreating, lang holds
        // the new tag, so no second recreate follows.
        if (name == LOCALE_SERVICE) window?.decorView?.post { if (LocaleManager.currentTag(baseContext) != lang) recreate() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BridgePayTheme(vm.themeMode) { OnCreateContent(vm, this).Content() } }
    }

    /** Keeps the screen on while [on]; used while a session is logged in. */
    fun setKeepAwake(on: Boolean) {
        if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
