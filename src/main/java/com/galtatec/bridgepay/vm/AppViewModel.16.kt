package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.CostEstimate
import com.galtatec.bridgepay.data.LipaCost

class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ── Session / global UI ──────────────────────────────────────────────────
    private var token: String? = null

    // ═════════════════════════════════════════════════════════════════════════
    //  COST ESTIMATE
    // ═════════════════════════════════════════════════════════════════════════

    suspend fun costEstimate(amount: Double): CostEstimate? =
        when (val r = BridgePayApi.costEstimate(token, amount)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> { snackbar = r.message; null }
        }

    /**
     * On error this shows the message and returns null, so callers treat null as already reported.
     */
    suspend fun costLipa(shortCode: String, amount: Double): LipaCost? =
        when (val r = BridgePayApi.costLipa(token, shortCode, amount)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> { snackbar = r.message; null }
        }

    // ═════════════════════════════════════════════════════════════════════════
    //  BILL MANAGER
    // ═════════════════════════════════════════════════════════════════════════

    fun loadBillManager() = run(rs(R.string.vm_could_not_load_bills)) {
        // Each list loads on its own. An Err here is ignored without a snackbar and keeps the
        // previous billers, and the bills call still runs.
        BridgePayApi.billers(token).let {
            if (it is ApiResult.Ok) billers = it.data
        }
        BridgePayApi.billsList(token).let {
            if (it is ApiResult.Ok) {
                // The first list holds saved bills and the second holds frequent ones.
                savedBills = it.data.first
                frequentBills = it.data.second
            }
        }
    }

    fun createBill(name: String, paybill: String, account: String,
                    amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_save_bill)) {
            // Inputs are trimmed before saving, so stray spaces never reach the stored paybill or
            // account.
            when (val r = BridgePayApi.billCreate(token, name.trim(),
                paybill.trim(), account.trim(), amount)) {
                is ApiResult.Ok -> { loadBillManager(); snackbar = rs(R.string.vm_bill_saved); onOk() }
                is ApiResult.Err -> snackbar = r.message
            }
        }

    fun deleteBill(id: Int) = run(rs(R.string.vm_could_not_remove_bill)) {
        // Drop the bill from the local list first, so it disappears even if the reload that
        // follows fails.
        when (val r = BridgePayApi.billDelete(token, id)) {
            is ApiResult.Ok -> { savedBills = savedBills.filterNot { it.id == id }; loadBillManager() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

}
