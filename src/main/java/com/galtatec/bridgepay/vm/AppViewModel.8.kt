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
