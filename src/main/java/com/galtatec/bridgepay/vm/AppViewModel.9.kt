package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.AutoInvestRule
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.Job

class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Each of the three loads is applied on its own, so one failing call leaves that field at its
     * previous value while the others still update.
     */
    fun loadGrow(): Job = run(rs(R.string.vm_could_not_load_savings)) {
        BridgePayApi.savingsProducts(token).let { if (it is ApiResult.Ok) savingsProducts = it.data }
        BridgePayApi.savingsList(token).let { if (it is ApiResult.Ok) savingsAccounts = it.data }
        BridgePayApi.overdraftStatus(token).let { if (it is ApiResult.Ok) overdraft = it.data }
    }

    /* --- auto-invest --- */
    var autoInvest by mutableStateOf<AutoInvestRule?>(null)
        private set

    /**
     * Passes null instead of a message and ignores Err, so a failed load leaves autoInvest
     * unchanged.
     */
    fun loadAutoInvest(): Job = run(null) {
        when (val r = BridgePayApi.autoInvestGet(token)) {
            is ApiResult.Ok -> autoInvest = r.data
            is ApiResult.Err -> Unit
        }
    }

    /**
     * The snackbar text follows the requested rule.enabled, not the returned data.
     */
    fun saveAutoInvest(rule: AutoInvestRule, onOk: () -> Unit): Job = run(rs(R.string.vm_could_not_save_auto_invest)) {
        when (val r = BridgePayApi.autoInvestSet(token, rule)) {
            is ApiResult.Ok -> { autoInvest = r.data; snackbar = if (rule.enabled) rs(R.string.vm_auto_invest_on) else rs(R.string.vm_auto_invest_off); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /**
     * On success this calls refresh(), then loadGrow(), then the caller's onOk. On error only the
     * snackbar is set and onOk is never called.
     */
    fun openSavings(code: String, onOk: () -> Unit): Job = run(rs(R.string.vm_could_not_open_account)) {
        afterMutation(BridgePayApi.savingsOpen(token, code)) { loadGrow(); onOk() }
    }

    fun savingsDeposit(pin: String, accId: Int, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_deposit_failed)) {
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accId, amount)) { loadGrow(); onOk() }
        }

    fun savingsWithdraw(pin: String, accId: Int, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_withdraw_failed)) {
            afterMutation(BridgePayApi.savingsWithdraw(token, pin, accId, amount)) { loadGrow(); onOk() }
        }

}
