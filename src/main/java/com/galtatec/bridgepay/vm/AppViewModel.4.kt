package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Chama
import com.galtatec.bridgepay.data.Loan
import com.galtatec.bridgepay.data.LoanProduct
import com.galtatec.bridgepay.data.SecurityPolicy
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.ui.theme.ThemeMode
import com.galtatec.bridgepay.ui.theme.key
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppViewModel(
    application: Application,
    private val session: Session
) : AndroidViewModel(application) {

    // ── Mutating actions ──
    /** Report a wrong / unauthorised transaction for dispute. */
    fun reportTxn(code: String, reason: String, note: String, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_submit)) {
            val r = BridgePayApi.txnReport(token, code, reason, note)
            if (r is ApiResult.Ok) {
                // The reference is read from a nested "data" object. If either is absent, ref is
                // empty and the plain message is shown.
                val data = (r.data as JSONObject).optJSONObject("data")
                val ref = data?.optString("reference") ?: ""
                setSnackbar(
                    if (ref.isNotBlank()) rs(R.string.vm_dispute_submitted_ref, ref)
                    else rs(R.string.vm_dispute_submitted)
                )
                onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

}
