package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ── Grow (Overdraft) ──────────────────────────────────────────────────────

    fun overdraftOptin(pin: String, limit: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_enable)) {
        // Grow data is reloaded before onOk, so the caller is not left with the old overdraft
        // state.
        afterMutation(BridgePayApi.overdraftOptin(token, pin, limit)) { loadGrow(); onOk() }
    }



        private set

}
