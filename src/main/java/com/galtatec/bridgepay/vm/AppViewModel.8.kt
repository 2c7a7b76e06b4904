package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.TxnInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    suspend fun quote(type: String, amount: Double): Double =
        when (val r = BridgePayApi.quote(token, type, amount)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> 0.0
        }

    suspend fun lookupName(kind: String, value: String) =
        BridgePayApi.lookup(token, kind, value)

    /**
     * Shared by send, withdraw and payBill. On success it records the receipt, refreshes, then
     * calls onOk.
     */
    private fun handleTxn(r: ApiResult<TxnInfo>, onOk: () -> Unit) {
        when (r) {
            is ApiResult.Ok -> {
                // Set before the signal changes, so observers reacting to receiptSignal read the
                // new receipt.
                lastReceipt = r.data
                // Incrementing changes the observed value on every success, so observers react
                // even when the new receipt equals the previous one.
                receiptSignal++
                refresh()
                onOk()
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun send(pin: String, dest: String, amount: Double, narrative: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_send_failed)) {
            handleTxn(BridgePayApi.send(token, pin, dest, amount, narrative), onOk)
        }

    fun withdraw(pin: String, agentRef: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_withdraw_failed)) {
            handleTxn(BridgePayApi.withdraw(token, pin, agentRef, amount), onOk)
        }

    fun payBill(pin: String, paybill: String, account: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_payment_failed)) {
            handleTxn(BridgePayApi.payBill(token, pin, paybill, account, amount), onOk)
        }
}
