package com.galtatec.bridgepay.vm

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.PaypalAccount
import com.galtatec.bridgepay.data.WuTransfer
import com.galtatec.bridgepay.util.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One place that owns the session, the data each screen needs, and the actions. */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    // ── Session ────────────────────────────────────────────────────────
    private val _authed = mutableStateOf(false)
    internal var token: String? = null
    private val _user = mutableStateOf<AuthUser?>(null)
    val user: AuthUser? get() = _user.value

    // ── Data ────────────────────────────────────────────────────────────
    private val _currency = mutableStateOf("USD")
    val currency: String get() = _currency.value
    private val _wallet = mutableStateOf<WalletInfo?>(null)
    val wallet: WalletInfo? get() = _wallet.value
    private val _fx = mutableStateOf<FxRates?>(null)
    val fx: FxRates? get() = _fx.value
    private val _transactions = mutableStateOf<List<WalletTransaction>>(emptyList())
    val transactions: List<WalletTransaction> get() = _transactions.value
    private val _vodaPending = mutableStateOf<List<PendingSafaricom>>(emptyList())
    val vodaPending: List<PendingSafaricom> get() = _vodaPending.value
    private val _airtelPending = mutableStateOf<List<PendingAirtel>>(emptyList())
    val airtelPending: List<PendingAirtel> get() = _airtelPending.value
    private val _airtelStatus = mutableStateOf<AirtelMoneyStatus?>(null)
    val airtelStatus: AirtelMoneyStatus? get() = _airtelStatus.value
    internal val _busy = mutableStateOf(false)
    val busy: Boolean get() = _busy.value
    private val _snackbar = mutableStateOf<String?>(null)
    val snackbar: String? get() = _snackbar.value

    // ── Startup defaults ────────────────────────────────────────────────
    /** First-launch market slug from MarketConfig.DEFAULT_MARKET; resolved against
     *  the markets API at runtime. */
    private var defaultMarketSlug = MarketConfig.DEFAULT_MARKET

    /** Resolve a market's currency code by its id.
     *  Returns null if the id isn't in the loaded market list. */
    fun currencyForMarketId(id: String): String? =
        _marketList.firstOrNull { it.id == id }?.currencyCode
    /**
     * Guards initStartup so repeated calls on this ViewModel start auto-login at most once;
     * loadMarkets still runs every time.
     */
    private var autoLoginAttempted = false

    // ── Markets (white-label server) ────────────────────────────────────
    private val _marketList = mutableStateListOf<MarketSummary>()
    val marketList: List<MarketSummary> get() = _marketList
    private val _marketConfig = mutableStateOf<FrontendMarket?>(null)
    val marketConfig: FrontendMarket? get() = _marketConfig.value
    private val _marketLoading = mutableStateOf(false)
    val marketLoading: Boolean get() = _marketLoading.value
    private val _marketError = mutableStateOf<String?>(null)
    val marketError: String? get() = _marketError.value

    val startupMarketId: Flow<String?> = com.galtatec.bridgepay.util.Prefs.marketIdFlow(getApplication())

    /** Load the markets and, once, start auto-login if previously signed in. */
    fun initStartup(context: Context, navigate: (String) -> Unit) {
        loadMarkets()
        if (!autoLoginAttempted) {
            // Set before autoLogin is launched, so a second call made while the first login is
            // still in flight does not start another.
            autoLoginAttempted = true
            if (Prefs.isSignedIn(context)) autoLogin(navigate)
        }
    }

    // ── Markets actions ─────────────────────────────────────────────────

    fun loadMarkets() {
        viewModelScope.launch {
            _marketLoading.value = true
            _marketError.value = null
            when (val r = BridgePayApi.fetchMarkets()) {
                is ApiResult.Ok -> {
                    // Cleared first so repeated loads replace the list instead of appending
                    // duplicates. On Err the previous list is kept.
                    _marketList.clear()
                    _marketList += r.data.markets
                }
                is ApiResult.Err -> {
                    _marketError.value = r.message
                }
            }
            // Reset after either outcome.
            _marketLoading.value = false
        }
    }

    /** Load the chosen market's config, persist its id and adopt its currency. */
    fun selectMarket(id: String, context: Context) {
        viewModelScope.launch {
            _marketLoading.value = true
            // Errors here go to the snackbar, not marketError. The id, currency and pin are
            // persisted only on success, so a failed fetch leaves the previous market in place.
            when (val r = BridgePayApi.fetchMarketById(id)) {
                is ApiResult.Ok -> {
                    _marketConfig.value = r.data
                    Prefs.setMarketId(context, id)
                    _currency.value = r.data.tenant.currencyCode
                    Prefs.setCurrency(context, r.data.tenant.currencyCode)
                    Prefs.setPinned(context, true)
                    analytics.trackMarketSelected(id)
                }
                is ApiResult.Err -> {
                    _snackbar.value = r.message
                }
            }
            _marketLoading.value = false
        }
    }

    /** Drop the selected market and unpin it. */
    fun clearMarket(context: Context) {
        // Currency is left unchanged.
        _marketConfig.value = null
        Prefs.setMarketId(context, null)
        Prefs.setPinned(context, false)
    }

    /** One-shot auto-login with the saved session. */
    private fun autoLogin(navigate: (String) -> Unit) {
        viewModelScope.launch {
            // Resolve the tenant from the markets list (falling back to the default slug)
            // and adopt its currency before loading wallet data.
            val tenant = withContext(Dispatchers.IO) {
                // A failed markets fetch does not stop auto-login: the default slug is used as the
                // tenant.
                when (val mk = BridgePayApi.fetchMarkets()) {
                    is ApiResult.Ok -> broker.resolveTenantSlug(mk.data.markets, fallback = defaultMarketSlug)
                    is ApiResult.Err -> defaultMarketSlug
                }
            }
            withContext(Dispatchers.IO) {
                val cur = broker.currencyForTenantSlug(tenant)
                _currency.value = cur
                Prefs.setCurrency(getApplication(), cur)
            }
            // Broker handshake, then sync the Bridger identity.
            val handshake = broker.authenticate(force = false, tenantSlug = tenant)
            // On handshake failure the coroutine ends after showing the message, with no
            // navigation. The user stays null and authed stays false.
            val ctx = when (handshake) {
                is ApiResult.Ok -> handshake.data
                is ApiResult.Err -> {
                    _snackbar.value = handshake.message
                    return@launch
                }
            }
            // Stored before loadAll so the action methods below see the same token; loadAll is
            // also given it directly.
            token = ctx.token
            broker.applyBridgerUser(ctx.bridgerUser)
            broker.activateBridgerWallet(ctx.bridgerUser)
            // The display name falls back from the Bridger name to the full name, then to the
            // email.
            val u = AuthUser(
                id = ctx.user.effectiveId,
                name = ctx.bridgerUser?.name ?: ctx.user.fullName ?: ctx.user.email,
                phone = ctx.user.phoneNumber,
                countryCode = ctx.bridgerUser?.countryId?.uppercase(),
            )
            _user.value = u
            analytics.trackLoggedIn("auto")
            loadAll(ctx.token)
            setAuthed(true)
            Prefs.setEverSignedIn(getApplication())
            // An unresolved Privy wallet goes to the locked screen; otherwise home.
            val priv = privyWallet
            // LOCKED is chosen only when the wallet is a Privy wallet, it is unresolved, and a
            // Privy app id is configured. A blank id always routes to HOME.
            navigate(
                if (priv is com.galtatec.bridgepay.data.wallet.PrivyUserWallet &&
                    !priv.resolved.value &&
                    com.galtatec.bridgepay.BuildConfig.PRIVY_APP_ID.isNotBlank()) {
                    Routes.LOCKED
                } else {
                    Routes.HOME
                },
            )
        }
    }

    // ── Actions ─────────────────────────────────────────────────────────

    /** Single wrapper for every call: toggles busy, runs, surfaces errors. */
    private fun run(errorFallback: String, block: suspend () -> Unit): Job {
        // errorFallback is resolved by the caller before the coroutine starts. ApiResult.Err is
        // handled inside each block; this catch only sees thrown exceptions. busy is one flag
        // shared by all calls, so it reads false as soon as any one of them ends.
        return viewModelScope.launch {
            _busy.value = true
            try { block() }
            catch (e: Exception) {
                // A session-expiry handler gets the first chance; the message or the fallback is
                // shown only if it did not handle the exception.
                val handled = handleWuSessionExpired {}
                if (!handled) _snackbar.value = e.message ?: errorFallback
            } finally { _busy.value = false }
        }
    }

    // ── PayPal ──────────────────────────────────────────────────────────

    fun linkPaypal(email: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_could_not_link_paypal)) {
            when (val r = BridgePayApi.paypalLink(token, email)) {
                is ApiResult.Ok -> {
                    setPaypal(r.data as PaypalAccount)
                    setSnackbar(rs(R.string.vm_paypal_linked))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun unlinkPaypal(): Job =
        run(rs(R.string.vm_could_not_unlink)) {
            when (val r = BridgePayApi.paypalUnlink(token)) {
                is ApiResult.Ok -> setPaypal(r.data as PaypalAccount)
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun topupPaypal(pin: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_topup_failed)) {
            when (val r = BridgePayApi.paypalTopup(token, pin, amount)) {
                is ApiResult.Ok -> {
                    // The PayPal account and the balances are reloaded before the success message
                    // and onOk.
                    loadPaypal()
                    refresh()
                    setSnackbar(rs(R.string.vm_paypal_topped_up))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun withdrawPaypal(pin: String, usd: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_withdrawal_failed)) {
            when (val r = BridgePayApi.paypalWithdraw(token, pin, usd)) {
                is ApiResult.Ok -> {
                    loadPaypal()
                    refresh()
                    setSnackbar(rs(R.string.vm_withdrawn_to_wallet))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    // ── Western Union ───────────────────────────────────────────────────

    var wuTransfers by mutableStateOf<List<WuTransfer>>(emptyList())
        /**
         * Only this class assigns it.
         */
        private set

    fun loadWuHistory(): Job =
        run(rs(R.string.vm_could_not_load_transfers)) {
            when (val r = BridgePayApi.wuHistory(token)) {
                is ApiResult.Ok -> wuTransfers = r.data as List<WuTransfer>
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun wuLookup(mtcn: String, onFound: (WuTransfer) -> Unit): Job =
        run(rs(R.string.vm_lookup_failed)) {
            when (val r = BridgePayApi.wuLookup(token, mtcn)) {
                is ApiResult.Ok -> onFound(r.data as WuTransfer)
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /** Claim a transfer, then reload the history and balances. */
    fun wuClaim(mtcn: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_claim_failed)) {
            when (val r = BridgePayApi.wuClaim(token, mtcn)) {
                is ApiResult.Ok -> {
                    // loadWuHistory launches its own job that is not joined, so onOk can run
                    // before the history has reloaded.
                    loadWuHistory()
                    refresh()
                    setSnackbar(rs(R.string.vm_money_claimed))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

}
