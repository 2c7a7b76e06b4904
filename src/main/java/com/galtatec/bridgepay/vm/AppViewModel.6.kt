package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Session

/**
 * Actions here call BridgePayApi with the current token and show the server message in a snackbar
 * on failure, except the load calls, which stay silent.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val session: Session

    /** Auth token passed to every API call. Null until it is set. */
    private var token: String? = null

    fun createChama(name: String, type: String, frequency: String, contribution: Double, onOk: () -> Unit) = run(rs(R.string.vm_could_not_create_chama)) {
        // token can still be null here; it is passed on unchanged.
        when (val r = BridgePayApi.chamaCreate(token, name, type, frequency, contribution)) {
            is ApiResult.Ok -> { loadChamas(); setSnackbar(rs(R.string.vm_chama_created)); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun joinChama(code: String, contribution: Double, onOk: () -> Unit) = run(rs(R.string.vm_could_not_join)) {
        when (val r = BridgePayApi.chamaJoin(token, code, contribution)) {
            is ApiResult.Ok -> { loadChamas(); setSnackbar(rs(R.string.vm_joined_chama)); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun contributeChama(cycleId: Int, chamaId: Int, pin: String, onOk: () -> Unit) = run(rs(R.string.vm_contribution_failed)) {
        when (val r = BridgePayApi.chamaContribute(token, cycleId, pin)) {
            is ApiResult.Ok -> {
                loadChama(chamaId)
                refresh()
                // contributeChama takes no amount, so 0.0 is passed along with the response data.
                receiptFrom(r.data, "chama", 0.0, rs(R.string.vm_chama_contribution))
                // onOk runs only on success, after the reloads and the receipt call.
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun payoutChama(cycleId: Int, chamaId: Int, pin: String) = run(rs(R.string.vm_payout_failed)) {
        when (val r = BridgePayApi.chamaPayout(token, cycleId, pin)) {
            is ApiResult.Ok -> {
                loadChama(chamaId)
                refresh()
                // A payout is money received, so the receipt is marked "in"; the contribution
                // receipt keeps receiptFrom's default direction.
                receiptFrom(r.data, "chama", 0.0, rs(R.string.vm_chama_payout), direction = "in")
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ── Loans ─────────────────────────────────────────────────────────────

    fun loadLoans() = run(null) {
        // Failures are dropped without a message, and a failed products call does not stop the
        // loan list request below.
        when (val r = BridgePayApi.loanProducts(token)) {
            is ApiResult.Ok -> setLoanProducts(r.data)
            is ApiResult.Err -> Unit
        }
        when (val r = BridgePayApi.loanList(token)) {
            is ApiResult.Ok -> setLoans(r.data)
            is ApiResult.Err -> Unit
        }
    }

    fun loadLoan(id: Int) = run(null) {
        when (val r = BridgePayApi.loanGet(token, id)) {
            is ApiResult.Ok -> setCurrentLoan(r.data)
            is ApiResult.Err -> Unit
        }
    }

    fun applyLoan(productId: Int, amount: Double, onOk: () -> Unit) = run(rs(R.string.vm_could_not_apply)) {
        when (val r = BridgePayApi.loanApply(token, productId, amount)) {
            is ApiResult.Ok -> { loadLoans(); setSnackbar(rs(R.string.vm_application_submitted)); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun repayLoan(loanId: Int, amount: Double, pin: String, onOk: () -> Unit) = run(rs(R.string.vm_repayment_failed)) {
        when (val r = BridgePayApi.loanRepay(token, loanId, amount, pin)) {
            is ApiResult.Ok -> {
                // Both the loan itself and the loan list are reloaded so each reflects the
                // repayment.
                loadLoan(loanId)
                loadLoans()
                refresh()
                // Unlike the chama receipts, the repaid amount is known here and is passed in.
                receiptFrom(r.data, "loan", amount, rs(R.string.vm_loan_repayment))
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

}
