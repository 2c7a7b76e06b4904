package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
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
