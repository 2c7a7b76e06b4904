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
//   fun run(errorFallback: String?, body: suspend () -> Unit): Job
class AppViewModel(
    application: Application,
    private val session: Session,
) : AndroidViewModel(application) {
    internal var token: String = ""

    /**
     * For example, statementPdfUrl(30) gives "$apiBase/statement/pdf?days=30&token=" followed by
     * the current token.
     */
    fun statementPdfUrl(days: Int): String =
        "$apiBase/statement/pdf?days=$days&token=$token"
    fun statementUrl(days: Int): String =
        "$apiBase/statement/view?days=$days&token=$token"

    var statementDays by mutableStateOf(30)
    var verifyBusy by mutableStateOf(false); private set
    fun emailStatement(days: Int, email: String?, onOk: () -> Unit) = run(rs(R.string.vm_could_not_send_statement)) {
        when (val r = BridgePayApi.statementEmail(token, days, email)) {
            is ApiResult.Ok -> { snackbar = rs(R.string.vm_statement_sent_to, r.data); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

        }
    }

    // Checks a downloaded statement's authenticity.
    fun verifyStatement(code: String, totalIn: String, totalOut: String, nationalId: String,
                        onResult: (StatementVerify) -> Unit) {
        verifyBusy = true
        viewModelScope.launch {
            try {
                onResult(BridgePayApi.statementVerify(code, totalIn, totalOut, nationalId))
            } finally {
                // Runs even if statementVerify throws, so verifyBusy never stays true after a
                // failed check.
                verifyBusy = false
            }
        }
    }
}
