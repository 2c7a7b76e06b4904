package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ── Session / global UI ──────────────────────────────────────────────────
    private var token: String? = null

    // ═════════════════════════════════════════════════════════════════════════
    //  AGENT BOOST (LOAN)
    // ═════════════════════════════════════════════════════════════════════════

    fun boostBorrow(amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_process_loan)) {
            val code = boostHub?.loan?.productCode.orEmpty()
            val products = when (val r = BridgePayApi.loanProducts(token)) {
                is ApiResult.Ok -> r.data
                is ApiResult.Err -> { snackbar = r.message; return@run }
            }
            // Use the current loan's product, else the one with the smallest limit
            val p = products.firstOrNull { it.code == code }
                ?: products.minByOrNull { it.maxAmount }
            // Only reached when the product list is empty, because minByOrNull returns null only
            // then.
            if (p == null) { snackbar = rs(R.string.vm_no_loan_product); return@run }
            when (val r = BridgePayApi.loanApply(token, p.id, amount)) {
                is ApiResult.Ok -> {
                    // Reload the hub and refresh before onOk, so the caller sees the new balance
                    // and loan state.
                    loadBoostHub(); refresh()
                    snackbar = rs(R.string.vm_disbursed_to_wallet)
                    onOk()
                }
                is ApiResult.Err -> snackbar = r.message
            }
        }

    fun boostRepay(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_repayment_failed)) {
            // 0 stands for "no active loan", covering both a missing hub and a missing loan.
            val id = boostHub?.loan?.loanId ?: 0
            if (id == 0) { snackbar = rs(R.string.vm_no_active_loan); return@run }
            afterMutation(BridgePayApi.loanRepay(token, id, amount, pin)) {
                loadBoostHub(); refresh(); onOk()
            }
        }

}
