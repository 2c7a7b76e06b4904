package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.CardTxn
import com.galtatec.bridgepay.data.GlobalCard
import com.galtatec.bridgepay.data.IntlCountry
import com.galtatec.bridgepay.data.TxnInfo
import org.json.JSONObject

/**
 * Holds screen state as Compose state. The setters are private, so only this view model changes
 * it.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    var intlCountries: List<IntlCountry> by mutableStateOf(emptyList())
        private set
    var intlSources: List<String> by mutableStateOf(emptyList())
        private set
    var intlPurposes: List<String> by mutableStateOf(emptyList())
        private set
    var card: GlobalCard? by mutableStateOf(null)
        private set
    var cardTxns: List<CardTxn> by mutableStateOf(emptyList())
        private set


        }


    fun international(pin: String, method: String, recipient: String,
                      amount: Double, onOk: () -> Unit) = run(
        rs(R.string.vm_transfer_failed)) {
        when (val r = BridgePayApi.international(token, pin, method, recipient, amount)) {
            is ApiResult.Ok -> {
                receiptFrom(r.data, "international", amount, recipient)
                refresh()
                onOk()
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

}
