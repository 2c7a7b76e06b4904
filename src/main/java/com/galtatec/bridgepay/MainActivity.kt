package com.galtatec.bridgepay

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.galtatec.bridgepay.ui.theme.BridgePayTheme
import com.galtatec.bridgepay.vm.AppViewModel

/** The launcher activity: one Compose tree over the app-wide [AppViewModel]. */
class MainActivity : ComponentActivity() {
    private val vm: AppViewModel by viewModels()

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
