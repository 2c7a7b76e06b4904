package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.TxnInfo
import org.json.JSONObject

/**
 * Holds screen state as Compose state. The setters are private, so only this view model changes
 * it.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    fun loadSpend(days: Int) = run(rs(R.string.vm_could_not_load_spend)) {
        when (val r = BridgePayApi.spendSummary(token, days)) {
            is ApiResult.Ok -> {
                // first holds the total and second the categories.
                spendTotal = r.data.first; spendCategories = r.data.second
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun loadStatement(days: Int = 30) = run(rs(R.string.vm_could_not_load_statement)) {
        when (val r = BridgePayApi.statement(token, days)) {
            is ApiResult.Ok -> statementRows = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

        }

}
