package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.Job

class AppViewModel(application: Application) : AndroidViewModel(application) {
    var token: String? = null
fun createRequest(payer: String, amount: Double, note: String, onOk: () -> Unit) = run(rs(R.string.vm_request_failed)) {
    afterMutation(BridgePayApi.requestCreate(token, payer, amount, note)) { loadRequests(); onOk() }
}

fun payRequest(pin: String, id: Int, onOk: () -> Unit) = run(rs(R.string.vm_payment_failed)) {
    when (val r = BridgePayApi.requestPay(token, pin, id)) {
        is ApiResult.Ok -> {
            val req = incoming.firstOrNull { it.id == id }
            // If no incoming request has this id, the receipt falls back to an amount of 0.0 and
            // the generic money-request label.
            receiptFrom(r.data, "request", req?.amount ?: 0.0, req?.counterparty ?: rs(R.string.vm_money_request))
            loadRequests(); refresh(); onOk()
        }
        is ApiResult.Err -> setSnackbar(r.message)
    }
}

/**
 * The decline result is not checked, and requests are reloaded either way.
 */
fun declineRequest(id: Int) = run(null) { BridgePayApi.requestDecline(token, id); loadRequests() }

    }
    }

}
