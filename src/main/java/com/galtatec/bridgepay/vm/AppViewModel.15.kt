package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BoostDashboard
import com.galtatec.bridgepay.data.BridgePayApi
import org.json.JSONObject

class AppViewModel(private val app: Application) : AndroidViewModel(app) {

    var token: String? = null
    /**
     * Only loadBoostHub assigns this, and it is never cleared by a failed load.
     */
    var boostHub by mutableStateOf<BoostDashboard?>(null)
        private set

    fun boostOptin(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_enable_bridgeboost)) {
        when (val r = BridgePayApi.boostOptin(token)) {
            is ApiResult.Ok -> {
                loadBoost()
                setSnackbar(rs(R.string.vm_bridgeboost_enabled))
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun boostOptout(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_opt_out)) {
        when (val r = BridgePayApi.boostOptout(token)) {
            is ApiResult.Ok -> {
                loadBoost()
                setSnackbar(rs(R.string.vm_opted_out_bridgeboost))
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun boostRefresh() = run(rs(R.string.vm_could_not_refresh_limit)) {
        when (val r = BridgePayApi.boostRefresh(token)) {
            is ApiResult.Ok -> {
                loadBoost()
                // Falls back to KES when no wallet is loaded. The limit is shown with grouping and
                // no decimals, so 25000.4 becomes "25,000".
                val cur = wallet?.currency ?: "KES"
                setSnackbar(rs(R.string.vm_bridgeboost_limit_now, cur, "%,.0f".format(r.data)))
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ---- Boost Hub ----
    fun loadBoostHub() = run(rs(R.string.vm_could_not_load_bridgeboost)) {
        when (val r = BridgePayApi.boostDashboard(token)) {
            is ApiResult.Ok -> boostHub = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun boostSave(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_deposit_failed)) {
            // If the hub is not loaded yet, the deposit is sent with account id 0.
            val accId = boostHub?.savingsAccountId ?: 0
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accId, amount)) {
                // Reload the hub after a successful deposit so balances and ids match the server
                // before onOk runs.
                loadBoostHub(); refresh(); onOk()
            }
        }

    fun boostSaveWithdraw(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_withdraw_failed)) {
            val accId = boostHub?.savingsAccountId ?: 0
            afterMutation(BridgePayApi.savingsWithdraw(token, pin, accId, amount)) {
                loadBoostHub(); refresh(); onOk()
            }
        }

    fun boostLock(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_lock_savings)) {
            // 0 means no lock account exists yet, either because the hub has no lock or because
            // the hub was never loaded.
            var accountId: Int = boostHub?.lock?.accountId ?: 0
            // No lock account yet: open one before depositing
            if (accountId == 0) {
                when (val open = BridgePayApi.savingsOpen(token, "bridgelock90")) {
                    is ApiResult.Ok -> accountId = (open.data.optJSONObject("data") ?: JSONObject()).optInt("id")
                    is ApiResult.Err -> { setSnackbar(open.message); return@run }
                }
            }
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accountId, amount)) {
                loadBoostHub(); refresh(); onOk()
            }
        }
}
