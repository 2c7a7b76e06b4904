package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.InvestDashboard
import com.galtatec.bridgepay.data.InvestStmtRow

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ── Grow (Overdraft) ──────────────────────────────────────────────────────

    fun overdraftOptin(pin: String, limit: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_enable)) {
        // Grow data is reloaded before onOk, so the caller is not left with the old overdraft
        // state.
        afterMutation(BridgePayApi.overdraftOptin(token, pin, limit)) { loadGrow(); onOk() }
    }


    // ── BridgeInvest ──────────────────────────────────────────────────────────

    var investDash by mutableStateOf<InvestDashboard?>(null)
        private set
    /**
     * The period sent until the caller passes another one to loadInvest.
     */
    var investPeriod by mutableStateOf("manth")
        private set

    /**
     * The default reads the current period, so reloads after invest, withdraw or lock keep the
     * user's chosen period.
     */
    fun loadInvest(period: String = investPeriod) = run(errorFallback = rs(R.string.vm_could_not_load_bridgeinvest)) {
        // Set before the request, so the period changes even when the load fails, and later
        // reloads reuse it.
        investPeriod = period
        when (val r = BridgePayApi.investDashboard(token, period)) {
            is ApiResult.Ok -> investDash = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun doInvest(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_investment_failed)) {
        // The dashboard reload is requested before onOk runs, and the success message is set only
        // on the success path.
        afterMutation(BridgePayApi.investInvest(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_investment_successful); onOk() }
    }

    fun doInvestWithdraw(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_withdrawal_failed)) {
        afterMutation(BridgePayApi.investWithdraw(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_withdrawal_successful); onOk() }
    }

    fun doLockOpen(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_lock_savings)) {
        afterMutation(BridgePayApi.investLockOpen(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_savings_locked); onOk() }
    }

    fun setInvestProfile(nokName: String, nokPhone: String, email: String, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_save_details)) {
        // On Err, onOk is not called and the server's message is shown instead.
        when (val r = BridgePayApi.investProfileSet(token, nokName, nokPhone, email)) {
            is ApiResult.Ok -> { loadInvest(); snackbar = rs(R.string.vm_details_saved); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun acceptInvestTnc(onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_accept_terms)) {
        when (val r = BridgePayApi.investTncAccept(token)) {
            is ApiResult.Ok -> { loadInvest(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    var investStatement by mutableStateOf<List<InvestStmtRow>>(emptyList())
        private set

    fun loadInvestStatement() = run(errorFallback = rs(R.string.vm_could_not_load_statement)) {
        // On Err the previous rows stay in place, so an old statement remains visible.
        when (val r = BridgePayApi.investStatement(token)) {
            is ApiResult.Ok -> investStatement = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

}
