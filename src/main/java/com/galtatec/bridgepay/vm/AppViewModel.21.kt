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
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.data.StatementVerify
import kotlinx.coroutines.launch

// The members below are declared elsewhere in the class and are used here:
//   fun rs(id: Int, vararg a: Any): String
//   var wallet: WalletInfo?
//   var history: List<TxnInfo>
//   var snackbar: String
//   fun loadRatiba(): Job
//   fun run(errorFallback: String?, body: suspend () -> Unit): Job
class AppViewModel(
    application: Application,
    private val session: Session,
) : AndroidViewModel(application) {
    internal var token: String = ""
    fun createRatiba(name: String, kind: String, ref: String, account: String,
                     amount: Double, frequency: String, onOk: () -> Unit) = run(rs(R.string.vm_could_not_create_standing_order)) {
        // On success the standing-order list is reloaded before onOk runs.
        when (val r = BridgePayApi.ratibaCreate(token, name, kind, ref, account, amount, frequency)) {
            is ApiResult.Ok -> { loadRatiba(); onOk() }
            is ApiResult.Err -> snackbar = rs(R.string.vm_could_not_create_standing_order)
        }
    }
    fun cancelRatiba(id: Int) = run(null) { BridgePayApi.ratibaCancel(token, id); loadRatiba() }


        }
    }

}
