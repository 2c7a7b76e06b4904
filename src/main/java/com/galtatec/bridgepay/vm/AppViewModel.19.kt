package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.BundleCat
import com.galtatec.bridgepay.data.GlobalCard
import com.galtatec.bridgepay.data.PaypalAccount
import kotlinx.coroutines.Job

// Card actions (withdraw, freeze, overdraft, theme, statement), bundle catalogue and quotes,
// and PayPal account loading. Members used here that are declared elsewhere in the class:
// var token: String
// fun rs(id: Int, vararg a: Any?): String
// fun setSnackbar(s: String)
// fun refresh(): Job
// private fun setCard(card: GlobalCard)
// private fun setCardTxns(list: List<CardTxn>)
// fun linkPaypal(email: String, onOk: () -> Unit = {}): Job
// private fun run(errorFallback: String, body: suspend () -> Unit): Job
class AppViewModel(app: Application) : AndroidViewModel(app) {

    fun withdrawCard(pin: String, usd: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_withdrawal_failed)) {
            when (val r = BridgePayApi.cardWithdraw(token, pin, usd)) {
                is ApiResult.Ok -> {
                    // The withdrawal reply is not used for the card. The card is fetched again so
                    // the shown balance matches the server. If that fetch fails, the old card
                    // stays and the withdrawal is still reported as done.
                    val c = BridgePayApi.cardGet(token)
                    if (c is ApiResult.Ok) setCard(c.data)
                    // The returned Job is not joined, so the snackbar and onOk run before the
                    // refreshed data may arrive.
                    refresh()
                    setSnackbar(rs(R.string.vm_withdrawn_to_wallet))
                    // onOk runs only after a successful withdrawal, never on Err.
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun freezeCard() = run(rs(R.string.vm_could_not_update_card)) {
        // The message follows the state the server returns, so this one call reports either
        // freezing or unfreezing.
        when (val r = BridgePayApi.cardFreeze(token)) {
            is ApiResult.Ok -> { setCard(r.data); setSnackbar(if (r.data.state == "frozen") rs(R.string.vm_card_frozen) else rs(R.string.vm_card_unfrozen)) }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun setCardOverdraft(enabled: Boolean) = run(rs(R.string.vm_could_not_update_card)) {
        when (val r = BridgePayApi.cardOverdraft(token, enabled)) {
            is ApiResult.Ok -> setCard(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun setCardTheme(theme: String, layout: String, image: String = "", onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_update_card)) {
        // onOk runs only when the server accepts the theme; on Err the card is left as it was.
        when (val r = BridgePayApi.cardTheme(token, theme, layout, image)) {
            is ApiResult.Ok -> { setCard(r.data); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun loadCardStatement() = run(rs(R.string.vm_could_not_load_statement)) {
        when (val r = BridgePayApi.cardStatement(token)) {
            is ApiResult.Ok -> setCardTxns(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Linked PayPal account, held in Compose state. */
    var paypal by mutableStateOf<PaypalAccount?>(null)
        private set
    fun loadPaypal() = run(rs(R.string.vm_could_not_load_paypal)) {
        // On Err the earlier account stays in place.
        when (val r = BridgePayApi.paypalGet(token)) {
            is ApiResult.Ok -> paypal = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }
}
