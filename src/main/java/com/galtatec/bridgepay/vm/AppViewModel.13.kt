package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.InternetCategory
import com.galtatec.bridgepay.data.InternetPlan
import com.galtatec.bridgepay.data.MarketEvent
import com.galtatec.bridgepay.data.PointsStatus
import com.galtatec.bridgepay.data.Security
import kotlinx.coroutines.Job

/**
 * Each public property is backed by a mutableStateOf, so Compose readers recompose when it
 * changes.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private var token: String = ""

    // ── BridgeTrade ──────────────────────────────────────────────────────────
    private val marketEventsState = mutableStateOf<List<MarketEvent>>(emptyList())
    var marketEvents: List<MarketEvent>
        get() = marketEventsState.value
        /**
         * The private setter means only this class writes the events. Screens only read them.
         */
        private set(v) { marketEventsState.value = v }

    private val selectedSecurityState = mutableStateOf<Security?>(null)
    var selectedSecurity: Security?
        get() = selectedSecurityState.value
        set(v) { selectedSecurityState.value = v }

    // ── Internet subscription ────────────────────────────────────────────────
    private val internetCategoriesState = mutableStateOf<List<InternetCategory>>(emptyList())
    private val internetFilterState = mutableStateOf<String?>("")
    private val selectedInternetPlanState = mutableStateOf<InternetPlan?>(null)

    // Each call stores its result only when it succeeds; failures leave the previous value.
    fun loadTrade() = run(rs(R.string.vm_could_not_load_bridgetrade)) {
        // The requests run one after another. An Err from one does not skip the ones after it, so
        // partial data can be shown.
        BridgePayApi.tradeStatus(token).let { if (it is ApiResult.Ok) tradeStatus = it.data }
        BridgePayApi.tradeWatchlist(token).let { if (it is ApiResult.Ok) tradeWatchlist = it.data }
        BridgePayApi.tradePortfolio(token).let { if (it is ApiResult.Ok) tradePortfolio = it.data }
        BridgePayApi.tradeEvents(token).let { if (it is ApiResult.Ok) marketEvents = it.data }
    }

    fun loadSecurities(filter: String, search: String) = run(null) {
        BridgePayApi.tradeSecurities(token, filter, search).let { if (it is ApiResult.Ok) securities = it.data }
    }

    fun tradeOptin(source: String, occupation: String, onOk: () -> Unit) = run(rs(R.string.vm_could_not_enable_bridgetrade)) {
        when (val r = BridgePayApi.tradeOptin(token, source, occupation, true)) {
            is ApiResult.Ok -> { loadTrade(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /**
     * The default empty onOk lets callers leave out the callback.
     */
    fun tradeOptout(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_opt_out)) {
        when (val r = BridgePayApi.tradeOptout(token)) {
            is ApiResult.Ok -> { loadTrade(); snackbar = rs(R.string.vm_opted_out_bridgetrade); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun toggleWatch(sec: Security) = run(null) {
        // A successful toggle replaces the whole watchlist with the returned list. A failure keeps
        // the old one.
        BridgePayApi.tradeWatchToggle(token, sec.id).let { if (it is ApiResult.Ok) tradeWatchlist = it.data }
    }

    fun placeOrder(pin: String, securityId: Int, side: String, quantity: Int, onOk: (String) -> Unit) = run(rs(R.string.vm_order_failed)) {
        when (val r = BridgePayApi.tradeOrder(token, pin, securityId, side, quantity)) {
            is ApiResult.Ok -> {
                // After a filled order, both loadTrade and refresh run before the snackbar and
                // onOk.
                loadTrade(); refresh()
                // Only the first character is uppercased, so "buy" becomes "Buy" and "SELL" stays
                // "SELL".
                val sideCap = side.replaceFirstChar { it.uppercase() }
                snackbar = rs(R.string.vm_order_filled, sideCap, r.data.name)
                // onOk gets the same name shown in the snackbar.
                onOk(r.data.name)
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    var internetCategories: List<InternetCategory>
        get() = internetCategoriesState.value
        private set(v) { internetCategoriesState.value = v }

    var internetFilter: String?
        get() = internetFilterState.value
        set(v) { internetFilterState.value = v }

    var selectedInternetPlan: InternetPlan?
        get() = selectedInternetPlanState.value
        set(v) { selectedInternetPlanState.value = v }

    fun loadInternet() = run(rs(R.string.vm_could_not_load_internet_plans)) {
        BridgePayApi.internetCatalog(token).let { if (it is ApiResult.Ok) internetCategories = it.data }
    }

    fun subscribeInternet(pin: String, planId: Int, account: String, onOk: () -> Unit) = run(rs(R.string.vm_subscription_failed)) {
        handleTxn(BridgePayApi.internetSubscribe(token, pin, planId, account), onOk)
    }

    // ── Rewards / Points ─────────────────────────────────────────────────────
    private val pointsStatusState = mutableStateOf<PointsStatus?>(null)
    var pointsStatus: PointsStatus?
        get() = pointsStatusState.value
        private set(v) { pointsStatusState.value = v }
}
