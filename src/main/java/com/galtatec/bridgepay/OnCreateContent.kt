/*
 * Builds the app's root Compose UI from AppViewModel and MainActivity, layering a lock screen and
 * a charge prompt over the navigation graph. Effects keyed on vm.snackbar, vm.authState and
 * vm.locked turn view-model state changes into snackbars, screen wake changes and overlay or
 * keypad changes. A lifecycle observer calls syncLive on each resume. The shared lastActivity
 * timestamp is reset by every pointer event and on unlock, and a loop that checks once per second
 * locks the app when it goes stale.
 */
package com.galtatec.bridgepay

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.galtatec.bridgepay.ui.AppLockScreen
import com.galtatec.bridgepay.ui.AppNav
import com.galtatec.bridgepay.ui.BpKeypadHost
import com.galtatec.bridgepay.ui.ChargePrompt
import com.galtatec.bridgepay.ui.LocalBpKeypad
import com.galtatec.bridgepay.ui.showBiometricPrompt
import com.galtatec.bridgepay.vm.AppViewModel
import com.galtatec.bridgepay.vm.AuthState
import kotlinx.coroutines.delay

/**
 * Holds the activity so Content can reach activity-level features such as keep-awake and the
 * biometric prompt.
 */
class OnCreateContent(
    private val vm: AppViewModel,
    private val activity: MainActivity,
) {
    @Composable
    fun Content() {
        val snackbarHost = remember { SnackbarHostState() }

        // Show VM messages as snackbars.
        LaunchedEffect(vm.snackbar) {
            vm.snackbar?.let {
                snackbarHost.showSnackbar(it)
                // Cleared only after showSnackbar returns; writing null changes the effect key, so
                // the restarted effect finds nothing and exits.
                vm.snackbar = null
            }
        }

        // Refresh live data whenever the app resumes.
        val owner = LocalLifecycleOwner.current
        DisposableEffect(owner) {
            val obs = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) vm.syncLive()
            }
            owner.lifecycle.addObserver(obs)
            // Removing the observer on dispose stops a replaced owner from still triggering
            // syncLive.
            onDispose { owner.lifecycle.removeObserver(obs) }
        }

        // Keep the screen awake while logged in.
        LaunchedEffect(vm.authState) { activity.setKeepAwake(vm.authState == AuthState.LOGGED_IN) }

        // Auto re-lock after vm.relockSeconds of no interaction.
        var lastActivity by remember { mutableLongStateOf(System.currentTimeMillis()) }
        // Re-keying restarts the loop with fresh values; checks run each second, so locking can
        // lag up to a second. With relockSeconds = 60 it locks once more than 60,000 ms pass since
        // lastActivity.
        LaunchedEffect(vm.authState, vm.relockSeconds) {
            while (true) {
                delay(1_000)
                if (vm.authState == AuthState.LOGGED_IN && !vm.locked &&
                    System.currentTimeMillis() - lastActivity > vm.relockSeconds * 1000L
                ) vm.lock()
            }
        }

        // On lock, close whatever was open; on unlock, restart the idle timer.
        LaunchedEffect(vm.locked) {
            if (vm.locked) vm.closeOverlays() else lastActivity = System.currentTimeMillis()
        }

        BpKeypadHost(
            modifier = Modifier.fillMaxSize().pointerInput(Unit) {
                awaitPointerEventScope {
                    // The Initial pass sees each event before children handle it, and nothing is
                    // consumed, so taps on any child still reset the timer.
                    while (true) { awaitPointerEvent(PointerEventPass.Initial); lastActivity = System.currentTimeMillis() }
                }
            }
        ) {
            // Keypad is hidden while locked and shown again on unlock.
            val bpKeypad = LocalBpKeypad.current
            LaunchedEffect(vm.locked) {
                if (vm.locked) {
                    bpKeypad.hide()
                } else {
                    bpKeypad.show()
                    // Repeat show() for a short while in case the first call is missed.
                    repeat(8) { delay(250); if (vm.locked) return@LaunchedEffect; bpKeypad.show() }
                }
            }
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                snackbarHost = { SnackbarHost(snackbarHost) },
            ) { innerPadding ->
            Surface(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                AppNav(vm)
                // Lock overlay.
                if (vm.authState == AuthState.LOGGED_IN && vm.locked) {
                    // onError is empty, so a failed or cancelled prompt leaves the lock screen up.
                    AppLockScreen(vm) { showBiometricPrompt(activity, onSuccess = { vm.unlock() }, onError = { }) }
                }
                // Charge prompt while unlocked.
                if (vm.authState == AuthState.LOGGED_IN && !vm.locked) {
                    ChargePrompt(vm)
                }
            }
        }
        }
    }
}
