package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.MarketEvent
import com.galtatec.bridgepay.data.Security
import com.galtatec.bridgepay.data.TradePortfolio
import com.galtatec.bridgepay.data.TradeStatus
import kotlinx.coroutines.Job

class AppViewModel(application: Application) : AndroidViewModel(application) {
    var token: String? = null
    /**
     * Each backing state is lateinit, so reading its property before the state is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tradeStatusState: MutableState<TradeStatus?>
    private lateinit var securitiesState: MutableState<List<Security>>
    private lateinit var tradeWatchlistState: MutableState<List<Security>>
    private lateinit var tradePortfolioState: MutableState<TradePortfolio?>
    private lateinit var marketEventsState: MutableState<List<MarketEvent>>

fun createRequest(payer: String, amount: Double, note: String, onOk: () -> Unit) = run(rs(R.string.vm_request_failed)) {
    afterMutation(BridgePayApi.requestCreate(token, payer, amount, note)) { loadRequests(); onOk() }
}

fun payRequest(pin: String, id: Int, onOk: () -> Unit) = run(rs(R.string.vm_payment_failed)) {
    when (val r = BridgePayApi.requestPay(token, pin, id)) {
        is ApiResult.Ok -> {
            val req = incoming.firstOrNull { it.id == id }
            // If no incoming request has this id, the receipt falls back to an amount of 0.0 and
            // the generic money-request label.
            receiptFrom(r.data, "request", req?.amount ?: 0.0, req?.counterparty ?: rs(R.string.vm_money_request))
            loadRequests(); refresh(); onOk()
        }
        is ApiResult.Err -> setSnackbar(r.message)
    }
}

/**
 * The decline result is not checked, and requests are reloaded either way.
 */
fun declineRequest(id: Int) = run(null) { BridgePayApi.requestDecline(token, id); loadRequests() }

var tradeStatus: TradeStatus?
    get() = tradeStatusState.value
    private set(value) {
        tradeStatusState.value = value
    }
var securities: List<Security>
    get() = securitiesState.value
    /**
     * Unlike the other setters, this one is internal, so code elsewhere in the module may replace
     * the list.
     */
    internal set(value) {
        securitiesState.value = value
    }
var tradeWatchlist: List<Security>
    get() = tradeWatchlistState.value
    internal set(value) {
        tradeWatchlistState.value = value
    }
var tradePortfolio: TradePortfolio?
    get() = tradePortfolioState.value
    private set(value) {
        tradePortfolioState.value = value
    }
var marketEvents: List<MarketEvent>
    get() = marketEventsState.value
    private set(value) {
        marketEventsState.value = value
    }

}
