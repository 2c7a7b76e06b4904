/*
 * Keeps the app's screen state in Compose snapshot properties and makes the app's server calls
 * through BridgePayApi. Screens read the properties and call the action methods. Most actions go
 * through run, which launches on viewModelScope, raises busy, and turns a thrown exception into an
 * optional fallback snackbar. An ApiResult.Err is handled inside each body, usually by showing its
 * message. The token set in setPin or restored in init goes into nearly every call, so a call made
 * before that sends an empty token. Successful money movements usually relaunch the wallet refresh
 * and set lastReceipt plus receiptSignal, and settings changes are written through to Session
 * after the in-memory value changes.
 */
package com.galtatec.bridgepay.vm

import android.app.Application
import android.os.Build
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.WuTransfer
import com.galtatec.bridgepay.data.PaypalAccount
import com.galtatec.bridgepay.data.IntlQuote
import com.galtatec.bridgepay.data.IntlCountry
import com.galtatec.bridgepay.data.GlobalCard
import com.galtatec.bridgepay.data.CardTxn
import com.galtatec.bridgepay.data.AutoInvestRule
import com.galtatec.bridgepay.data.Biller
import com.galtatec.bridgepay.data.BrandConfig
import com.galtatec.bridgepay.data.BundleCat
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.PointsStatus
import com.galtatec.bridgepay.data.PointsEntry
import com.galtatec.bridgepay.data.BoostStatus
import com.galtatec.bridgepay.data.BoostEvent
import com.galtatec.bridgepay.data.BoostDashboard
import com.galtatec.bridgepay.data.Chama
import com.galtatec.bridgepay.data.Favourite
import com.galtatec.bridgepay.data.InvestDashboard
import com.galtatec.bridgepay.data.InvestStmtRow
import com.galtatec.bridgepay.data.FrequentBill
import com.galtatec.bridgepay.data.InsuranceClaim
import com.galtatec.bridgepay.data.InsuranceFaq
import com.galtatec.bridgepay.data.InsuranceHospital
import com.galtatec.bridgepay.data.InsurancePolicy
import com.galtatec.bridgepay.data.InsuranceProduct
import com.galtatec.bridgepay.data.KycSchema
import com.galtatec.bridgepay.data.KycStatus
import com.galtatec.bridgepay.data.Loan
import com.galtatec.bridgepay.data.LoanProduct
import com.galtatec.bridgepay.data.MarketEvent
import com.galtatec.bridgepay.data.NotificationItem
import com.galtatec.bridgepay.data.OverdraftStatus
import com.galtatec.bridgepay.data.PendingCharge
import com.galtatec.bridgepay.data.Promo
import com.galtatec.bridgepay.data.PromoDetail
import com.galtatec.bridgepay.data.Recipient
import com.galtatec.bridgepay.data.RequestInfo
import com.galtatec.bridgepay.data.SavedBill
import com.galtatec.bridgepay.data.SavingsAccount
import com.galtatec.bridgepay.data.SavingsProduct
import com.galtatec.bridgepay.data.Security
import com.galtatec.bridgepay.data.SecurityPolicy
import com.galtatec.bridgepay.data.ServiceCategory
import com.galtatec.bridgepay.data.ServiceItem
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.data.SpendCategory
import com.galtatec.bridgepay.data.StatementVerify
import com.galtatec.bridgepay.data.StandingOrder
import com.galtatec.bridgepay.data.CostEstimate
import com.galtatec.bridgepay.data.LipaCost
import com.galtatec.bridgepay.data.InternetCategory
import com.galtatec.bridgepay.data.InternetPlan
import com.galtatec.bridgepay.data.TradePortfolio
import com.galtatec.bridgepay.data.TradeStatus
import com.galtatec.bridgepay.data.TxnInfo
import com.galtatec.bridgepay.data.WalletInfo
import com.galtatec.bridgepay.ui.theme.ThemeMode
import com.galtatec.bridgepay.ui.theme.key
import com.galtatec.bridgepay.ui.theme.themeModeOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Takes the Application so that rs can resolve strings and so that Session can be built from it.
 * Most properties have private or internal setters, so screens change state only through the
 * methods below, apart from the form fields that are plain public vars.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Persistent store behind the token, the identity saved by submitBasicKyc, the preferences,
     * the recent searches and the device id. init reads it at startup and logout clears it.
     */
    val session = Session(app)
    /**
     * Empty until setPin assigns it or init restores it from Session, and reset to empty by
     * logout. It is sent to nearly every API call and is also embedded in the receipt and
     * statement URLs.
     */
    var token: String = ""
    /**
     * Built once from the Build constants as the manufacturer and the model joined by a space. It
     * is sent with deviceId() when setPin registers the device.
     */
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * The public snackbar property already has a JVM setter named setSnackbar, so this function
     * needs a different JVM name to avoid a signature clash. Kotlin callers still call it as
     * setSnackbar.
     */
    @JvmName("postSnackbar")
    fun setSnackbar(msg: String?) { snackbar = msg }
    fun clearSnackbar() { snackbar = null }

    /** Fetch a user-facing string from resources at call time (locale-aware). Formats
     *  [fmtArgs] if provided. */
    fun rs(resId: Int, vararg fmtArgs: Any): String {
        val raw = getApplication<Application>().getString(resId)
        // With no arguments the raw string is returned unformatted, so a literal percent sign in
        // the resource is not treated as a format specifier. With arguments, String.format uses
        // the default locale, for example for number grouping.
        return if (fmtArgs.isEmpty()) raw else raw.format(*fmtArgs)
    }

    /**
     * The name shadows the standard-library run, so return@run inside a body exits only the body
     * lambda, and the finally block still clears busy. ApiResult.Err is a return value, not an
     * exception, so bodies handle it themselves. Loaders called from inside a body launch their
     * own jobs that are not awaited, and all jobs share this one busy flag.
     */
    private fun run(errorFallback: String? = null, body: suspend () -> Unit) = viewModelScope.launch {
        busy = true
        try {
            body()
        } catch (e: Exception) {
            // A null fallback makes thrown failures silent, which the background loaders rely on.
            // A non-null fallback is already resolved through rs when run is called, not when the
            // failure happens.
            errorFallback?.let { setSnackbar(it) }
        } finally {
            busy = false
        }
    }

    // Auth flow.
    var authState by mutableStateOf(AuthState.LOADING)
        /**
         * The setter is internal rather than private, so other classes in this module can change
         * it. Inside this class, init, submitBasicKyc and logout set it.
         */
        internal set
    /**
     * Starts as BrandConfig.DEFAULT and is replaced only when the config call in init succeeds.
     */
    var brand by mutableStateOf(BrandConfig.DEFAULT)
        private set
    /** Display name of the current brand. */
    val brandName: String get() = brand.name
    var promos by mutableStateOf<List<Promo>>(emptyList())
        private set
    /**
     * Charges that wait for the user's approval. They are reloaded after authorise or decline and
     * by syncLive, and closeOverlays empties them locally.
     */
    var pendingCharges by mutableStateOf<List<PendingCharge>>(emptyList())
        private set

    // Data.
    var wallet by mutableStateOf<WalletInfo?>(null)
        /**
         * Null before login and after logout. It is replaced by balance calls, by setPin and by
         * the kycBasic result, and boostRefresh and updateProfileAvatar read fields from it.
         */
        internal set
    var history by mutableStateOf<List<TxnInfo>>(emptyList())
        private set
    /**
     * Written only by run. Because jobs overlap, the first job to finish sets it back to false.
     */
    var busy by mutableStateOf(false)
        private set
    /**
     * Has a public setter, so screens and this class both post messages here. Null means there is
     * nothing to show.
     */
    var snackbar by mutableStateOf<String?>(null)

    // Transient flow state.
    // Onboarding / auth scratch state
    var pendingMsisdn by mutableStateOf("")
    /**
     * Passed as the name to kycBasic by submitBasicKyc. A blank value is sent as null.
     */
    var pendingName by mutableStateOf("")
    /**
     * Set from the debug_otp field of the register and resend responses. A missing or blank field
     * becomes null.
     */
    var debugOtp by mutableStateOf<String?>(null)
    /**
     * Set by handleTxn and receiptFrom, and paired with receiptSignal so observers see each new
     * receipt.
     */
    var lastReceipt by mutableStateOf<TxnInfo?>(null)
    var selectedTxn by mutableStateOf<TxnInfo?>(null)

    // Savings
    var savingsProducts by mutableStateOf<List<SavingsProduct>>(emptyList())
        private set
    var savingsAccounts by mutableStateOf<List<SavingsAccount>>(emptyList())
        private set
    var overdraft by mutableStateOf<OverdraftStatus?>(null)
        private set

    // Request money
    var incoming by mutableStateOf<List<RequestInfo>>(emptyList())
        private set
    var outgoing by mutableStateOf<List<RequestInfo>>(emptyList())
        private set

    // Spend + statement
    var spendTotal by mutableStateOf(0.0)
        private set
    var spendCategories by mutableStateOf<List<SpendCategory>>(emptyList())
        private set
    var statementRows by mutableStateOf<List<TxnInfo>>(emptyList())
        private set

    // Send destination
    var sendDest by mutableStateOf("")
    /**
     * Destination and display name that screens pre-fill for the send flow. This class never reads
     * them.
     */
    var sendDestName by mutableStateOf("")

    // Scan / contact pre-fills
    var scanRef by mutableStateOf("")
    /**
     * Pre-filled amount from a scan. Screens write it, and this class does not read it.
     */
    var scanAmount by mutableStateOf(0.0)
    var contactPicked by mutableStateOf<String?>(null)

    // ── Favourites ───────────────────────────────────────────────────────────
    var favourites by mutableStateOf<List<Favourite>>(emptyList())
        private set
    /**
     * Filters the cached list by its type field, for example Favourite.KIND_SEND, without a server
     * call. The result is empty until loadFavourites, addFavourite or deleteFavourite has filled
     * favourites.
     */
    fun favouritesFor(kind: String): List<Favourite> = favourites.filter { it.type == kind }
    /**
     * Needs an exact match on both kind and ref. addFavourite trims refs before saving, so an
     * untrimmed ref passed here may not match.
     */
    fun isFavourite(kind: String, ref: String) =
        favourites.any { it.type == kind && it.ref == ref }

    // Add-favourite flow: remembers which kind the form is adding + pre-filled fields
    var favKind by mutableStateOf<String>(Favourite.KIND_SEND)
    var favPrefillRef by mutableStateOf("")
    var favPrefillName by mutableStateOf("")

    /**
     * Only stores pre-fill state for the add-favourite form. Nothing reaches the server until
     * addFavourite runs.
     */
    fun openAddFavourite(kind: String, ref: String = "", name: String = "") {
        favKind = kind; favPrefillRef = ref; favPrefillName = name
    }

    // ── Standing-order multi-recipient staging (max 5) ───────────────────────
    var stmRecipients by mutableStateOf<List<Recipient>>(emptyList())
        /**
         * The private setter means the list changes only through stmClear, stmAdd and stmRemove,
         * which together enforce the five-entry cap.
         */
        private set
    fun stmClear() { stmRecipients = emptyList() }
    /** Returns an error message, or "" on success. */
    fun stmAdd(msisdn: String, name: String): String {
        // The cap is checked before the duplicate check, so a sixth entry gets the limit message
        // even when it is also a duplicate.
        if (stmRecipients.size >= 5) return rs(R.string.vm_stm_max_limit)
        // A duplicate is an exact msisdn string match, and names are not compared. For example,
        // the same digits with and without a leading plus count as different recipients.
        if (stmRecipients.any { it.msisdn == msisdn }) return rs(R.string.vm_stm_already_added)
        // Assigns a new list instead of mutating the old one, so the snapshot state records the
        // change and the UI recomposes. The empty string returned next means success to the
        // caller.
        stmRecipients = stmRecipients + Recipient(msisdn, name)
        return ""
    }
    /**
     * Removes every entry with that msisdn. An unknown number leaves the list unchanged, but the
     * property is still reassigned.
     */
    fun stmRemove(msisdn: String) { stmRecipients = stmRecipients.filter { it.msisdn != msisdn } }

    // Standing orders
    var standingOrders by mutableStateOf<List<StandingOrder>>(emptyList())
        /**
         * Filled by loadRatiba and reloaded after createRatiba and cancelRatiba.
         */
        private set

    // Discover category to open
    var discoverCategory by mutableStateOf<String?>(null)

    // Notifications
    var notifications by mutableStateOf<List<NotificationItem>>(emptyList())
        private set
    /**
     * Set from the notifications response and by refreshUnread. markNotificationsRead resets it to
     * zero locally before the server call.
     */
    var unreadCount by mutableStateOf(0)
        private set

    /**
     * Set only by loadNotifications, which does not use run, so it is separate from busy.
     */
    var notifLoading by mutableStateOf(false)
        private set

    // Promo detail (drill-down)
    var promoDetail by mutableStateOf<PromoDetail?>(null)
        /**
         * loadPromoDetail clears it to null before each load. The internal setter allows writes
         * from elsewhere in the module.
         */
        internal set
    var selectedPromoId by mutableStateOf(0)

    // Search
    var recentSearches by mutableStateOf<List<String>>(emptyList())
        /**
         * At most eight entries, newest first, mirrored to Session by each change and restored by
         * loadRecentSearches.
         */
        private set
    // Chip to pre-select on the search screen.
    var searchInitialChip by mutableStateOf<String?>(null)

    // ── Service catalog ──────────────────────────────────────────────────────
    var catalog by mutableStateOf<List<ServiceCategory>>(emptyList())
        private set
    /**
     * The service chosen in the catalog, written by screens.
     */
    var selectedService by mutableStateOf<ServiceItem?>(null)

    // ── Bill payment ─────────────────────────────────────────────────────────
    var billers by mutableStateOf<List<Biller>>(emptyList())
        private set
    var savedBills by mutableStateOf<List<SavedBill>>(emptyList())
        private set
    var frequentBills by mutableStateOf<List<FrequentBill>>(emptyList())
        private set
    /**
     * The bill-payment form fields, normally set together by openBillPay.
     */
    var billPaybill by mutableStateOf("")
    var billName by mutableStateOf("")
    var billAccount by mutableStateOf("")
    var billAmount by mutableStateOf(0.0)
    /**
     * This default label is resolved once, when the view model is built, in the locale current at
     * that moment. openBillPay re-evaluates its own default on each call.
     */
    var billAccountLabel by mutableStateOf(rs(R.string.vm_account_number))

    /** Pre-fill state for the bill-payment screen. */
    fun openBillPay(paybill: String, name: String, account: String = "",
                     amount: Double = 0.0, accountLabel: String = rs(R.string.vm_account_number)) {
        // All five fields are overwritten on every call. Omitted arguments therefore reset account
        // to empty, amount to 0.0 and the label to its default instead of keeping earlier values.
        billPaybill = paybill; billName = name; billAccount = account
        billAmount = amount; billAccountLabel = accountLabel
    }

    // Assistant chat
    var briaMessages by mutableStateOf<List<BriaMsg>>(emptyList())
        /**
         * The chat transcript. Each BriaMsg is built with true for text the user typed and false
         * for replies, as briaOpen and briaSend create them.
         */
        private set
    var briaSuggestions by mutableStateOf<List<String>>(emptyList())
        private set
    /**
     * True while a briaSend request is pending. briaSend ignores new input until it is cleared.
     */
    var briaTyping by mutableStateOf(false)
        private set

    // KYC
    var kyc by mutableStateOf<KycStatus?>(null)
        private set
    var kycSchema by mutableStateOf<KycSchema?>(null)
        private set
    /**
     * Holds the application id from the last submitKyc response that had a positive id. It stays
     * null until then, and uploadKycDoc passes it so uploads attach to that application.
     */
    var kycAppId by mutableStateOf<Int?>(null)
        private set

    // ── KYC ──
    var needsKycOnboarding by mutableStateOf(false)
        /**
         * Set true by submitBasicKyc when registration completes, and cleared only by
         * finishKycOnboarding.
         */
        private set

    // ── Domain state ──
    // ── Chamas + loans ────────────────────────────────────────────────
    var chamas by mutableStateOf<List<Chama>>(emptyList())
        private set
    var currentChama by mutableStateOf<Chama?>(null)
        private set
    var loanProducts by mutableStateOf<List<LoanProduct>>(emptyList())
        private set
    var loans by mutableStateOf<List<Loan>>(emptyList())
        private set
    var currentLoan by mutableStateOf<Loan?>(null)
        private set
    /**
     * Maps each document type to the base64 of its last successful upload. Uploading the same type
     * again replaces the entry. The map lives only in memory and is lost with the view model.
     */
    val kycDocThumbs = mutableStateMapOf<String, String>()

    // ── Settings (persisted) ──
    var themeMode by mutableStateOf(ThemeMode.SYSTEM)
        private set
    var biometricEnabled by mutableStateOf(false)
        private set
    var notificationsEnabled by mutableStateOf(true)
        private set
    var hideBalance by mutableStateOf(false)
        private set

    // ── App lock ──
    var autoLockSeconds by mutableStateOf(300)
        /**
         * A preference stored in Session, default 300, restored in init and written by
         * setAutoLock. The lock rules in this class read security instead.
         */
        private set
    /**
     * True while the lock screen should show. init sets it when a session resumes, and lock and
     * onIdleTimeout set it only if the policy enables app lock. unlock, a successful unlockWithPin
     * or a policy without app lock clear it. syncLive skips its work while this is true.
     */
    var locked by mutableStateOf(false)

    /** Org security policy (enforces auto-lock + biometric ceiling). */
    var security by mutableStateOf(SecurityPolicy.default())
        /**
         * Starts from SecurityPolicy.default() and is replaced only by a successful
         * loadSecurityPolicy.
         */
        private set

    /** Effective auto-lock window from the org policy; 0 when app lock is off. */
    val relockSeconds: Int
        get() = if (security.appLockEnabled) security.relockSeconds else 0

    /** Biometric quick-unlock is only allowed when the policy permits it. */
    val biometricUnlockAllowed: Boolean get() = security.biometricAllowed

    /** (Re)fetch the org security policy and unlock when the policy no longer
     *  calls for the lock. */
    fun loadSecurityPolicy(coldStart: Boolean = false) = viewModelScope.launch {
        // An Err or a thrown exception leaves both security and locked unchanged, so a failed
        // fetch keeps whatever lock init applied. For example, a cold start with app lock on and
        // lock-on-cold-start off unlocks. A later refresh without coldStart unlocks only if app
        // lock itself is off.
        val r = BridgePayApi.securityPolicy(token)
        if (r is ApiResult.Ok) {
            security = r.data
            if (coldStart) {
                // On cold start the lock only stays when both app lock and lock-on-cold-start are on.
                if (!r.data.appLockEnabled || !r.data.lockOnColdStart) locked = false
            } else if (!r.data.appLockEnabled) {
                locked = false
            }
        }
    }

    // ── UI ──
    fun clearSnack() { setSnackbar(null) }

    fun selectTheme(mode: ThemeMode) {
        // The state changes at once so the theme recomposes. The Session write runs in its own
        // coroutine, and its outcome is not checked, as in the three setters below.
        themeMode = mode
        viewModelScope.launch { session.setThemeMode(mode.key()) }
    }

    fun enableBiometric(enabled: Boolean) {
        biometricEnabled = enabled
        viewModelScope.launch { session.setBiometric(enabled) }
    }

    fun enableNotifications(enabled: Boolean) {
        notificationsEnabled = enabled
        viewModelScope.launch { session.setNotifications(enabled) }
    }

    fun updateHideBalance(hidden: Boolean) {
        hideBalance = hidden
        viewModelScope.launch { session.setHideBalance(hidden) }
    }

    /**
     * Unconditional, and it checks no PIN, unlike unlockWithPin.
     */
    fun unlock() { locked = false }

    /** Re-lock when the org policy enables app lock. */
    fun lock() { if (security.appLockEnabled) locked = true }

    fun unlockWithPin(pin: String, onResult: (Boolean) -> Unit) = viewModelScope.launch {
        // The server checks the PIN. The fixed 450 ms delay follows every response, so both
        // outcomes take at least that long after the call returns. This uses launch directly, not
        // run, so busy is untouched and a thrown exception never reaches onResult.
        val r = BridgePayApi.appUnlock(token, pin)
        delay(450)
        // locked is cleared before onResult(true), so the callback already sees the unlocked
        // state.
        if (r is ApiResult.Ok) { locked = false; onResult(true) }
        else if (r is ApiResult.Err) onResult(false)
    }

    /**
     * Only stores and persists the preference. The lock window the code uses comes from
     * security.relockSeconds.
     */
    fun setAutoLock(seconds: Int) {
        autoLockSeconds = seconds
        viewModelScope.launch { session.setAutoLockSeconds(seconds) }
    }

    /**
     * Follows the same rule as lock: when the policy has app lock off, an idle timeout leaves the
     * app unlocked.
     */
    fun onIdleTimeout() { if (security.appLockEnabled) locked = true }

    /**
     * Updates only wallet. An Err is ignored, and the null fallback keeps thrown errors silent as
     * well. Many actions call this after success without awaiting the returned Job.
     */
    fun refresh(): Job =
        run(null) {
            when (val r = BridgePayApi.balance(token)) {
                is ApiResult.Ok -> wallet = r.data
                is ApiResult.Err -> {}
            }
        }

    /**
     * Reloads the pending charges. An Err keeps the old list with no message.
     */
    fun loadPendingCharges(): Job =
        run(null) {
            BridgePayApi.chargesPending(token).let { if (it is ApiResult.Ok) pendingCharges = it.data }
        }


    /**
     * Incremented each time a receipt is produced, so observers get a fresh change on every
     * receipt, even when lastReceipt is replaced by an equal value.
     */
    var receiptSignal by mutableStateOf(0); internal set

    /**
     * On Ok, the wallet, history and pending-charge reloads start as separate jobs, and onOk runs
     * immediately, before they finish. The paid message can then be replaced if one of those
     * reloads posts its own Err message, for example loadHistory.
     */
    fun authoriseCharge(ref: String, pin: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_payment_failed)) {
            when (val r = BridgePayApi.authoriseCharge(token, ref, pin)) {
                is ApiResult.Ok -> {
                    snackbar = rs(R.string.vm_paid)
                    refresh()
                    loadHistory()
                    loadPendingCharges()
                    onOk()
                }
                is ApiResult.Err -> snackbar = r.message
            }
        }

    /**
     * The decline result is not inspected. Pending charges reload either way, so a charge whose
     * decline failed simply shows again.
     */
    fun declineCharge(ref: String): Job = run(null) {
        BridgePayApi.declineCharge(token, ref)
        loadPendingCharges()
    }

    /** Refreshes wallet, history and pending charges without surfacing errors. */
    fun syncLive(): Job = viewModelScope.launch {
        // Does nothing unless the user is logged in, unlocked and holding a token. The three calls
        // run one after another in a single coroutine, and each Err keeps the previous value. It
        // bypasses run, so busy stays unchanged and a thrown exception produces no snackbar.
        if (authState != AuthState.LOGGED_IN || locked || token.isBlank()) return@launch
        when (val w = BridgePayApi.balance(token)) {
            is ApiResult.Ok -> wallet = w.data
            is ApiResult.Err -> {}
        }
        when (val h = BridgePayApi.history(token)) {
            is ApiResult.Ok -> history = h.data
            is ApiResult.Err -> {}
        }
        when (val c = BridgePayApi.chargesPending(token)) {
            is ApiResult.Ok -> pendingCharges = c.data
            is ApiResult.Err -> {}
        }
    }

    /**
     * An Err shows the server message, and a thrown exception shows the generic history fallback.
     */
    fun loadHistory(): Job = run(rs(R.string.vm_could_not_load_history)) {
        when (val r = BridgePayApi.history(token)) {
            is ApiResult.Ok -> history = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }


    /**
     * The number and name are stored before the request, so the later onboarding steps can use
     * them. They remain set even when registration fails.
     */
    fun register(msisdn: String, name: String, onOtp: (String?) -> Unit, onExists: () -> Unit): Job =
        run(rs(R.string.vm_could_not_start_registration)) {
            pendingMsisdn = msisdn
            pendingName = name
            when (val r = BridgePayApi.register(msisdn, name)) {
                is ApiResult.Ok -> {
                    // optString returns an empty string for a missing key, and ifBlank turns that
                    // into null, so onOtp receives null when the server sends no code.
                    debugOtp = r.data.optString("debug_otp").ifBlank { null }
                    onOtp(debugOtp)
                }
                is ApiResult.Err -> {
                    // A 409 or an "already" message means the number is registered
                    if (r.status == 409 || r.message.contains("already", ignoreCase = true)) {
                        setSnackbar(rs(R.string.vm_number_already_registered))
                        onExists()
                    } else {
                        setSnackbar(r.message)
                    }
                }
            }
        }

    /**
     * purpose is passed through to requestOtp unchanged. The number comes from pendingMsisdn, not
     * from a parameter.
     */
    fun resendOtp(purpose: String, onOtp: (String?) -> Unit): Job =
        run(rs(R.string.vm_could_not_send_code)) {
            when (val r = BridgePayApi.requestOtp(pendingMsisdn, purpose)) {
                is ApiResult.Ok -> {
                    debugOtp = r.data.optString("debug_otp").ifBlank { null }
                    onOtp(debugOtp)
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * The response is a pair of token and wallet. The token is held only in memory here.
     * submitBasicKyc later writes it to Session and switches authState, so setPin alone leaves the
     * user outside the logged-in state.
     */
    fun setPin(otp: String, pin: String, onIdentity: () -> Unit): Job =
        run(rs(R.string.vm_could_not_set_pin)) {
            when (val r = BridgePayApi.setPin(pendingMsisdn, otp, pin, deviceId(), deviceName)) {
                is ApiResult.Ok -> {
                    token = r.data.first
                    wallet = r.data.second
                    onIdentity()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun submitBasicKyc(idType: String, idNumber: String, dob: String?, gender: String?, onDone: () -> Unit): Job =
        run(rs(R.string.vm_could_not_save_your_details)) {
            // Uses the in-memory token from setPin, and the name captured by register when it is
            // not blank.
            when (val r = BridgePayApi.kycBasic(token, idType, idNumber, dob, gender, pendingName.ifBlank { null })) {
                is ApiResult.Ok -> {
                    wallet = r.data
                    // wallet was assigned from r.data on the line before, which is what the two !!
                    // rely on. Saving here is what makes the new session survive a restart.
                    session.save(token, wallet!!.msisdn, wallet!!.name)
                    needsKycOnboarding = true
                    // Switching to LOGGED_IN after saving the session and raising
                    // needsKycOnboarding means observers see the onboarding flag as soon as the
                    // user is logged in.
                    authState = AuthState.LOGGED_IN
                    onDone()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun finishKycOnboarding() {
        needsKycOnboarding = false
    }

    /**
     * Hands the work to LoginTask, which receives the credentials, this view model and both
     * callbacks. run adds busy handling and the login-failed fallback for thrown exceptions.
     */
    fun login(msisdn: String, pin: String, onDone: () -> Unit, onNeedsKyc: () -> Unit = {}): Job =
        run(rs(R.string.vm_login_failed)) { LoginTask(msisdn, pin, this, onDone, onNeedsKyc)() }

    /**
     * Reads the id from Session, so it must be called from a coroutine. setPin sends it with
     * deviceName.
     */
    internal suspend fun deviceId(): String = session.deviceId()

    private val quickActionKeysState: MutableState<List<String>> = mutableStateOf(emptyList())   // quick action keys as returned by the server
    /** Ordered home quick-action keys. */
    var quickActionKeys: List<String>
        get() = quickActionKeysState.value
        /**
         * The private setter writes through to the backing MutableState, so reads of
         * quickActionKeys during composition are tracked like the delegated properties.
         */
        private set(value) {
            quickActionKeysState.value = value
        }

    /**
     * A silent loader: an Err keeps the previous keys.
     */
    fun loadQuickActions() = run(null) {
        val r = BridgePayApi.quickActionsGet(token)
        if (r is ApiResult.Ok) quickActionKeys = r.data
    }

    /**
     * The list returned by the server replaces the local one, so any reordering or filtering the
     * server applies is what the UI shows afterwards.
     */
    fun saveQuickActions(keys: List<String>, onOk: () -> Unit = {}) =
        run(rs(R.string.vm_could_not_save_quick_actions)) {
            when (val r = BridgePayApi.quickActionsSet(token, keys)) {
                is ApiResult.Ok -> { quickActionKeys = r.data; setSnackbar(rs(R.string.vm_quick_actions_saved)); onOk() }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * A silent loader: an Err keeps the last known status, which stays null before the first
     * success.
     */
    fun loadKyc() = run(null) {
        val r = BridgePayApi.kycStatus(token)
        if (r is ApiResult.Ok) kyc = r.data
    }
    // Load the KYC form schema.
    fun loadKycSchema() = run(null) {
        val r = BridgePayApi.kycSchema(token)
        if (r is ApiResult.Ok) kycSchema = r.data
    }
    /**
     * Send the [fields] for the chosen [targetTier], submitting them when [submit] is true,
     * refresh the schema + status, then run [onOk].
     */
    fun submitKyc(fields: Map<String, String>, targetTier: String, submit: Boolean, onOk: () -> Unit) = run(rs(R.string.vm_could_not_save_details)) {
        // application_id is read from the nested data object, and a missing object or id gives 0.
        // That leaves any earlier kycAppId in place. loadKyc and loadKycSchema run as separate
        // jobs, so onOk runs before they update.
        val r = BridgePayApi.kycSubmit(token, fields, targetTier, submit)
        if (r is ApiResult.Ok) {
            val id = r.data.optJSONObject("data")?.optInt("application_id") ?: 0
            if (id > 0) kycAppId = id   // anchor subsequent uploads to this application
            loadKyc(); loadKycSchema(); onOk()
        } else if (r is ApiResult.Err) setSnackbar(r.message)
    }
    /**
     * Upload ONE document against the current application. On success remember the
     * file as an in-memory preview thumbnail, refresh, then run [onOk].
     * Failure shows the error message.
     */
    fun uploadKycDoc(docType: String, fileB64: String, onOk: () -> Unit) =
        run(rs(R.string.vm_upload_failed)) {
            // Before any submission has returned an id, kycAppId is null and the upload is sent
            // with a null applicationId.
            val r = BridgePayApi.kycUpload(token, docType, fileB64, applicationId = kycAppId)
            if (r is ApiResult.Ok) {
                kycDocThumbs[docType] = fileB64   // in-memory thumbnail only
                loadKyc(); loadKycSchema(); onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

    // ── Shared by the payment features ──
    /** Returns the quoted amount, or 0.0 when the quote fails. */
    suspend fun quote(type: String, amount: Double): Double =
        when (val r = BridgePayApi.quote(token, type, amount)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> 0.0
        }

    /**
     * Returns the ApiResult unchanged and sets no state, so the caller handles an Err itself.
     */
    suspend fun lookupName(kind: String, value: String) =
        BridgePayApi.lookup(token, kind, value)

    /**
     * The shared ending for endpoints that return a TxnInfo. Ok stores the receipt, bumps
     * receiptSignal, launches a wallet refresh and calls onOk without waiting for the refresh. Err
     * shows the server message and skips onOk.
     */
    private fun handleTxn(r: ApiResult<TxnInfo>, onOk: () -> Unit) {
        when (r) {
            is ApiResult.Ok -> {
                lastReceipt = r.data
                receiptSignal++
                refresh()
                onOk()
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /**
     * Builds a receipt for endpoints that return raw JSON. A positive caller amount wins,
     * otherwise data.amount is used, and the total adds data.fee. For example, amount 0.0 with
     * data amount 500 and fee 10 gives 500, 10 and 510. A blank counterparty falls back to
     * counterparty_name, a blank ref falls back to recipient, and the status is always completed.
     */
    private fun receiptFrom(
        envelope: JSONObject, type: String, amount: Double,
        counterparty: String, counterpartyRef: String = "",
        direction: String = "out",
    ) {
        // A missing data object becomes an empty JSONObject, so every opt call below falls back to
        // its default: an empty code, a zero fee and so on.
        val data = envelope.optJSONObject("data") ?: JSONObject()
        val amt = if (amount > 0) amount else data.optDouble("amount", 0.0)
        val code = data.optString("code")
        val fee = data.optDouble("fee", 0.0)
        val total = amt + data.optDouble("fee", 0.0)
        val cp = counterparty.ifBlank { data.optString("counterparty_name") }
        val cpRef = counterpartyRef.ifBlank { data.optString("recipient") }
        lastReceipt = TxnInfo(
            code, type, amt, fee,
            total, "completed", cp,
            cpRef, "", direction, "",
        )
        receiptSignal++
    }

    // On success refreshes and calls onOk; on error shows the message.
    private fun afterMutation(r: ApiResult<*>, onOk: () -> Unit) {
        // Accepts ApiResult<*> because only success matters here, and Ok's data is discarded. The
        // onOk block often launches further loads, and it runs right after refresh has been
        // launched, not after it has finished.
        when (r) {
            is ApiResult.Ok -> { refresh(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // ── Home hub: mini-apps, notifications, search, promotions, discover, Bria ──

    fun loadPromos(): Job =
        run(null) {
            // Uses a fixed placement key and sends no token, so it works before login.
            BridgePayApi.promos("home_hero").let { if (it is ApiResult.Ok) promos = it.data }
        }

    /**
     * An Err shows the server message, and the old catalog stays in place.
     */
    fun loadCatalog() = run(rs(R.string.vm_could_not_load_services)) {
        when (val r = BridgePayApi.servicesCatalog(token)) {
            is ApiResult.Ok -> catalog = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun loadNotifications() {
        // Uses its own notifLoading flag instead of run. The response pair is the items and the
        // unread count, and an Err keeps both as they were.
        notifLoading = true
        viewModelScope.launch {
            when (val r = BridgePayApi.notifications(token)) {
                is ApiResult.Ok -> { notifications = r.data.first; unreadCount = r.data.second }
                is ApiResult.Err -> {}
            }
            notifLoading = false
        }
    }
    fun refreshUnread() = viewModelScope.launch {
        // Skips when there is no token. notificationsUnread returns the count directly rather than
        // an ApiResult.
        if (token.isNotBlank()) unreadCount = BridgePayApi.notificationsUnread(token)
    }
    fun markNotificationsRead() {
        // Updates the local count and list first, so the badge clears at once. The server call's
        // result is not checked, so the items stay marked read locally whatever the server
        // answers.
        unreadCount = 0
        notifications = notifications.map { it.copy(read = true) }
        viewModelScope.launch { BridgePayApi.notificationsReadAll(token) }
    }

    // single promotion detail screen
    fun loadPromoDetail(id: Int) {
        // Cleared first so the screen does not show the previous promotion while loading; on error
        // it stays null and the snackbar says why.
        promoDetail = null
        selectedPromoId = id
        // The load is done by LoadPromoDetailTask, which is given the promotion id, this view
        // model and the launched coroutine's scope.
        viewModelScope.launch { LoadPromoDetailTask(id, this@AppViewModel)(this) }
    }

    /**
     * Set only after the intro has finished. A second briaOpen that arrives while the first is
     * still loading starts another intro request.
     */
    private var briaLoaded = false

    /**
     * Replaces the in-memory list with the stored one.
     */
    fun loadRecentSearches() = viewModelScope.launch { recentSearches = session.recentSearches() }

    fun addRecentSearch(q: String) {
        val t = q.trim()
        if (t.isBlank()) return
        // De-dupe (case-insensitive), newest first, cap at 8.
        val next = (listOf(t) + recentSearches.filterNot { it.equals(t, true) }).take(8)
        recentSearches = next
        viewModelScope.launch { session.setRecentSearches(next) }
    }

    fun removeRecentSearch(q: String) {
        // Unlike adding, this match is exact and case-sensitive, so q must be the stored string.
        val next = recentSearches.filterNot { it == q }
        recentSearches = next
        viewModelScope.launch { session.setRecentSearches(next) }
    }

    fun clearRecentSearches() {
        recentSearches = emptyList()
        viewModelScope.launch { session.setRecentSearches(emptyList()) }
    }

    // ── Bria assistant chat ─────────────────────────────────────────────────────

    fun briaOpen() {
        // Loads the greeting once per view model. On Err, a local fallback greeting and three
        // suggestions are used, so a failed intro still shows something to start from.
        if (briaLoaded) return
        viewModelScope.launch {
            when (val r = BridgePayApi.briaIntro(token)) {
                is ApiResult.Ok -> {
                    // Greeting and subtitle are joined by a newline into one assistant message,
                    // which replaces the transcript.
                    briaMessages = listOf(BriaMsg(false, r.data.greeting + "\n" + r.data.subtitle))
                    briaSuggestions = r.data.suggestions
                }
                is ApiResult.Err -> {
                    briaMessages = listOf(BriaMsg(false, rs(R.string.vm_bria_greeting_fallback)))
                    briaSuggestions = listOf(
                        rs(R.string.vm_bria_suggestion_balance),
                        rs(R.string.vm_bria_suggestion_send),
                        rs(R.string.vm_bria_suggestion_limits),
                    )
                }
            }
            briaLoaded = true
        }
    }

    fun briaSend(text: String) {
        val q = text.trim()
        // Blank input, and input sent while a reply is pending, are both dropped without a trace.
        if (q.isEmpty() || briaTyping) return
        // The user's message is appended, and the suggestions are cleared before the request, so
        // the UI updates at once. New suggestions arrive only with a successful answer.
        briaMessages = briaMessages + BriaMsg(true, q)
        briaSuggestions = emptyList()
        briaTyping = true
        viewModelScope.launch {
            // Err and thrown exceptions both append the same unreachable message, and finally
            // always clears briaTyping, so the input is never left blocked.
            try {
                when (val r = BridgePayApi.briaAsk(token, q)) {
                    is ApiResult.Ok -> {
                        briaMessages = briaMessages + BriaMsg(false, r.data.answer)
                        briaSuggestions = r.data.suggestions
                    }
                    is ApiResult.Err -> briaMessages = briaMessages + BriaMsg(false, rs(R.string.vm_bria_unreachable))
                }
            } catch (e: Exception) {
                briaMessages = briaMessages + BriaMsg(false, rs(R.string.vm_bria_unreachable))
            } finally {
                briaTyping = false
            }
        }
    }

    // ── Send and pay: send, send to many, withdraw, Lipa, airtime, favourites, success, receipt, reversal ──

    fun send(pin: String, dest: String, amount: Double, narrative: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_send_failed)) {
            // send, withdraw, payBill, buyGoods and airtime all end in handleTxn, so they differ
            // only in the API call and the fallback text.
            handleTxn(BridgePayApi.send(token, pin, dest, amount, narrative), onOk)
        }

    fun withdraw(pin: String, agentRef: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_withdraw_failed)) {
            handleTxn(BridgePayApi.withdraw(token, pin, agentRef, amount), onOk)
        }

    fun payBill(pin: String, paybill: String, account: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_payment_failed)) {
            handleTxn(BridgePayApi.payBill(token, pin, paybill, account, amount), onOk)
        }

    /* --- pay (buy goods + airtime) --- */
    fun buyGoods(pin: String, till: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_payment_failed)) { handleTxn(BridgePayApi.buyGoods(token, pin, till, amount), onOk) }

    fun airtime(pin: String, target: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_airtime_failed)) { handleTxn(BridgePayApi.airtime(token, pin, target, amount), onOk) }

    /**
     * SendManyTask receives the list of destination and amount pairs, this view model and the PIN.
     * The some-transfers-failed fallback appears only if the task throws.
     */
    fun sendMany(pin: String, entries: List<Pair<String, Double>>, onDone: () -> Unit): Job =
        run(rs(R.string.vm_some_transfers_failed)) { SendManyTask(entries, this, pin, onDone)() }

    /**
     * A silent loader. The list it fills backs favouritesFor and isFavourite.
     */
    fun loadFavourites() = run(null) {
        val r = BridgePayApi.favourites(token)
        if (r is ApiResult.Ok) favourites = r.data
    }

    fun addFavourite(kind: String, ref: String, name: String, onOk: () -> Unit = {}) =
        run(rs(R.string.vm_could_not_save_favourite)) {
            // ref and name are trimmed before they are sent. The server returns the full updated
            // list, which replaces the cache.
            when (val r = BridgePayApi.favouriteAdd(token, kind, ref.trim(), name.trim())) {
                is ApiResult.Ok -> { favourites = r.data; setSnackbar(rs(R.string.vm_saved_to_favourites)); onOk() }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun deleteFavourite(kind: String, ref: String) = run(rs(R.string.vm_could_not_remove_favourite)) {
        // The kind and ref pair identifies the entry. The server's updated list replaces the cache
        // on success.
        when (val r = BridgePayApi.favouriteDelete(token, kind, ref)) {
            is ApiResult.Ok -> { favourites = r.data; setSnackbar(rs(R.string.vm_removed_from_favourites)) }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Reversal request: filed as a transaction report; codes already requested
     *  are remembered locally. */
    // ── Reversal + receipt ────────────────────────────────────────────
    var reversalRequested by mutableStateOf(setOf<String>())
        private set
    /**
     * Reflects only the requests made while this view model lives. The set is not written to
     * Session, so it is empty again after a restart.
     */
    fun isReversalRequested(code: String) = code in reversalRequested
    fun requestReversal(code: String, reason: String, onOk: () -> Unit) =
        run(rs(R.string.vm_reversal_request_failed)) {
            // Uses the same txnReport endpoint as reportTxn, with a fixed note. The code is added
            // only on Ok, so the user can retry after a failure.
            val r = BridgePayApi.txnReport(
                token, code, reason, "Reversal requested from app"
            )
            if (r is ApiResult.Ok) {
                reversalRequested = reversalRequested + code
                onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

    /**
     * Appends the code and the token as a query parameter to apiBase. apiBase has all trailing
     * slashes removed, so the path gets exactly one separator.
     */
    fun receiptUrl(code: String): String =
        "$apiBase/receipt/${code}?token=$token"
    fun receiptPdfUrl(code: String): String =
        "$apiBase/receipt/${code}/pdf?token=$token"

    /** The server's base URL: the same setting BridgePayApi calls. */
    private val apiBase: String
        get() = BridgePayApi.baseUrl.trimEnd('/')

    // ── Bills and services: bill manager, service payment, bundles, internet, standing orders, cost calculator ──
    fun payService(pin: String, shortCode: String, account: String,
                   amount: Double, counterparty: String,
                   onOk: () -> Unit) = run(
        rs(R.string.vm_payment_failed)) {
        // payService returns raw JSON, so receiptFrom builds a payment receipt with the caller's
        // counterparty before refresh is launched and onOk runs.
        when (val r = BridgePayApi.payService(token, pin, shortCode, account, amount)) {
            is ApiResult.Ok -> {
                receiptFrom(r.data, "payment", amount, counterparty)
                refresh()
                onOk()
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // buy a bundle offer.
    fun buyBundle(pin: String, amount: Double, name: String, target: String,
                  onOk: () -> Unit) = run(
        rs(R.string.vm_bundle_purchase_failed)) {
        // The bundle name is also used as the receipt counterparty.
        when (val r = BridgePayApi.bundle(token, pin, amount, name, target)) {
            is ApiResult.Ok -> {
                receiptFrom(r.data, "bundle", amount, name)
                refresh()
                onOk()
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /** Bundle categories, held in Compose state. */
    // ── Bundles ───────────────────────────────────────────────────────
    var bundleCats by mutableStateOf<List<BundleCat>>(emptyList())
        private set
    /**
     * An Err shows the server message and keeps the old categories.
     */
    fun loadBundles() = run(rs(R.string.vm_could_not_load_bundles)) {
        when (val r = BridgePayApi.bundlesCatalog(token)) {
            is ApiResult.Ok -> bundleCats = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Price quote for a requested bundle; null on error. */
    suspend fun bundleQuote(dataGb: Double, minutes: Int, sms: Int): Pair<String, Double>? =
        when (val r = BridgePayApi.bundleQuote(token, dataGb, minutes, sms)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> null
        }

    // ── Internet subscription ────────────────────────────────────────────────
    var internetCategories by mutableStateOf<List<InternetCategory>>(emptyList())
        private set
    /**
     * Starts as an empty string rather than null, although the type allows null.
     */
    var internetFilter by mutableStateOf<String?>("")
    var selectedInternetPlan by mutableStateOf<InternetPlan?>(null)

    /**
     * An Err is ignored here, and only a thrown exception shows the fallback message.
     */
    fun loadInternet() = run(rs(R.string.vm_could_not_load_internet_plans)) {
        BridgePayApi.internetCatalog(token).let { if (it is ApiResult.Ok) internetCategories = it.data }
    }

    /**
     * The subscription returns a TxnInfo, so it ends in handleTxn like the direct payments.
     */
    fun subscribeInternet(pin: String, planId: Int, account: String, onOk: () -> Unit) = run(rs(R.string.vm_subscription_failed)) {
        handleTxn(BridgePayApi.internetSubscribe(token, pin, planId, account), onOk)
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  COST ESTIMATE
    // ═════════════════════════════════════════════════════════════════════════

    suspend fun costEstimate(amount: Double): CostEstimate? =
        when (val r = BridgePayApi.costEstimate(token, amount)) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> { snackbar = r.message; null }
        }

    /**
     * Like costEstimate above, this both posts the error message and returns null on Err. Neither
     * goes through run, so busy is untouched and exceptions reach the caller.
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
        // Two requests run in sequence. The billers, and the pair of saved and frequent bills,
        // each update only on their own Ok, and an Err from either stays silent.
        BridgePayApi.billers(token).let {
            if (it is ApiResult.Ok) billers = it.data
        }
        BridgePayApi.billsList(token).let {
            if (it is ApiResult.Ok) {
                savedBills = it.data.first
                frequentBills = it.data.second
            }
        }
    }

    fun createBill(name: String, paybill: String, account: String,
                    amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_save_bill)) {
            // All text fields are trimmed. The reload runs as a separate job, so the saved message
            // and onOk come before the new bill appears in the list.
            when (val r = BridgePayApi.billCreate(token, name.trim(),
                paybill.trim(), account.trim(), amount)) {
                is ApiResult.Ok -> { loadBillManager(); snackbar = rs(R.string.vm_bill_saved); onOk() }
                is ApiResult.Err -> snackbar = r.message
            }
        }

    fun deleteBill(id: Int) = run(rs(R.string.vm_could_not_remove_bill)) {
        // The local filter drops the bill at once. The reload launched next then replaces
        // savedBills with the server's list.
        when (val r = BridgePayApi.billDelete(token, id)) {
            is ApiResult.Ok -> { savedBills = savedBills.filterNot { it.id == id }; loadBillManager() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // ── Standing orders ─────────────────────────────────────────────────

    fun loadRatiba(): Job =
        run(rs(R.string.vm_could_not_load_standing_orders)) {
            // An Err shows the server message and keeps the old orders.
            when (val r = BridgePayApi.ratibaList(token)) {
                is ApiResult.Ok -> standingOrders = r.data
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun createRatiba(name: String, kind: String, ref: String, account: String,
                     amount: Double, frequency: String, onOk: () -> Unit) = run(rs(R.string.vm_could_not_create_standing_order)) {
        // Arguments are passed through unchanged. The list reload is launched and onOk runs
        // without waiting for it.
        when (val r = BridgePayApi.ratibaCreate(token, name, kind, ref, account, amount, frequency)) {
            is ApiResult.Ok -> { loadRatiba(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }
    /**
     * The cancel result is ignored and the list reloads either way, so a failed cancel shows only
     * as the order still being there.
     */
    fun cancelRatiba(id: Int) = run(null) { BridgePayApi.ratibaCancel(token, id); loadRatiba() }


    // ── Requests, QR, history and statements ──
    fun loadRequests() = run(rs(R.string.vm_could_not_load_requests)) { when (val r = BridgePayApi.requestList(token)) { is ApiResult.Ok -> { incoming = r.data.first; outgoing = r.data.second }; is ApiResult.Err -> setSnackbar(r.message) } }

    fun createRequest(payer: String, amount: Double, note: String, onOk: () -> Unit) = run(rs(R.string.vm_request_failed)) {
        // afterMutation launches a wallet refresh, then this block reloads the requests and calls
        // onOk.
        afterMutation(BridgePayApi.requestCreate(token, payer, amount, note)) { loadRequests(); onOk() }
    }

    fun payRequest(pin: String, id: Int, onOk: () -> Unit) = run(rs(R.string.vm_payment_failed)) {
        when (val r = BridgePayApi.requestPay(token, pin, id)) {
            is ApiResult.Ok -> {
                // The request is looked up in the cached incoming list before the reload, to
                // supply the amount and the counterparty. If it is missing, the amount is 0.0, and
                // receiptFrom then takes data.amount from the response.
                val req = incoming.firstOrNull { it.id == id }
                receiptFrom(r.data, "request", req?.amount ?: 0.0, req?.counterparty ?: rs(R.string.vm_money_request))
                loadRequests(); refresh(); onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * The decline result is ignored, and the requests reload either way.
     */
    fun declineRequest(id: Int) = run(null) { BridgePayApi.requestDecline(token, id); loadRequests() }

    /**
     * days sets the window. The response pair is the total and the per-category breakdown.
     */
    fun loadSpend(days: Int) = run(rs(R.string.vm_could_not_load_spend)) {
        when (val r = BridgePayApi.spendSummary(token, days)) {
            is ApiResult.Ok -> {
                spendTotal = r.data.first; spendCategories = r.data.second
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun loadStatement(days: Int = 30) = run(rs(R.string.vm_could_not_load_statement)) {
        when (val r = BridgePayApi.statement(token, days)) {
            is ApiResult.Ok -> statementRows = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /**
     * Uses the same apiBase and token-in-query form as the receipt URLs, with the day window as a
     * parameter.
     */
    fun statementPdfUrl(days: Int): String =
        "$apiBase/statement/pdf?days=$days&token=$token"
    fun statementUrl(days: Int): String =
        "$apiBase/statement/view?days=$days&token=$token"

    // ── Statement + verification ──────────────────────────────────────
    /** Day window for the account statement. */
    var statementDays by mutableStateOf(30)
    /**
     * verifyStatement sets it true. Nothing in this class sets it back, and the internal setter
     * allows code elsewhere in the module to do so.
     */
    var verifyBusy by mutableStateOf(false); internal set
    /**
     * email may be null. On Ok, the value the server returns is formatted into the sent-to
     * message.
     */
    fun emailStatement(days: Int, email: String?, onOk: () -> Unit) = run(rs(R.string.vm_could_not_send_statement)) {
        when (val r = BridgePayApi.statementEmail(token, days, email)) {
            is ApiResult.Ok -> { snackbar = rs(R.string.vm_statement_sent_to, r.data); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // Checks a downloaded statement's authenticity.
    fun verifyStatement(code: String, totalIn: String, totalOut: String, nationalId: String,
                        onResult: (StatementVerify?) -> Unit) {
        verifyBusy = true
        // Runs outside run, so busy is untouched. VerifyStatementTask gets the entered values,
        // this view model, the callback and the coroutine scope.
        viewModelScope.launch { VerifyStatementTask(code, totalIn, totalOut, nationalId, this@AppViewModel, onResult)(this) }
    }


    // ── Grow, Boost and points ──

    // ── Grow (savings and overdraft) ──

    fun loadGrow(): Job = run(rs(R.string.vm_could_not_load_savings)) {
        // Products, accounts and the overdraft status are fetched in sequence. An Err on any one
        // leaves only that piece unchanged, with no message.
        BridgePayApi.savingsProducts(token).let { if (it is ApiResult.Ok) savingsProducts = it.data }
        BridgePayApi.savingsList(token).let { if (it is ApiResult.Ok) savingsAccounts = it.data }
        BridgePayApi.overdraftStatus(token).let { if (it is ApiResult.Ok) overdraft = it.data }
    }

    fun openSavings(code: String, onOk: () -> Unit): Job = run(rs(R.string.vm_could_not_open_account)) {
        // afterMutation launches the wallet refresh, then loadGrow, then calls onOk, without
        // awaiting either job. savingsDeposit and savingsWithdraw below follow the same pattern.
        afterMutation(BridgePayApi.savingsOpen(token, code)) { loadGrow(); onOk() }
    }

    fun savingsDeposit(pin: String, accId: Int, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_deposit_failed)) {
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accId, amount)) { loadGrow(); onOk() }
        }

    fun savingsWithdraw(pin: String, accId: Int, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_withdraw_failed)) {
            afterMutation(BridgePayApi.savingsWithdraw(token, pin, accId, amount)) { loadGrow(); onOk() }
        }

    // ── Grow (Overdraft) ──────────────────────────────────────────────────────

    fun overdraftOptin(pin: String, limit: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_enable)) {
        // Same pattern as the savings actions: wallet refresh, Grow reload, then onOk.
        afterMutation(BridgePayApi.overdraftOptin(token, pin, limit)) { loadGrow(); onOk() }
    }

    // ── Rewards / Points ─────────────────────────────────────────────────────
    var pointsStatus by mutableStateOf<PointsStatus?>(null)
        private set

    // Exposed as Compose state so the UI recomposes when these change.
    var pointsAccum by mutableStateOf<List<PointsEntry>>(emptyList())
        private set
    var pointsRedeemed by mutableStateOf<List<PointsEntry>>(emptyList())
        private set
    var pointsMode by mutableStateOf("")
    // ── Boost ─────────────────────────────────────────────────────────
    var boostStatus by mutableStateOf<BoostStatus?>(null)
        private set
    var boostEvents by mutableStateOf<List<BoostEvent>>(emptyList())
        private set

    /**
     * Status, the accumulation statement and the redemption statement are fetched in turn. The
     * kind string passed to pointsStatement selects which list comes back.
     */
    fun loadPoints() = run(rs(R.string.vm_could_not_load_bridgepoints)) {
        val status = BridgePayApi.pointsStatus(token)
        if (status is ApiResult.Ok) pointsStatus = status.data
        val a = BridgePayApi.pointsStatement(token, "accumulation")
        if (a is ApiResult.Ok) pointsAccum = a.data
        val r = BridgePayApi.pointsStatement(token, "redemption")
        if (r is ApiResult.Ok) pointsRedeemed = r.data
    }

    /** Returns the points for the given amount, or 0 when the request fails. */
    suspend fun pointsCalc(amount: Double): Int {
        val r = BridgePayApi.pointsCalc(token, amount)
        // The result is truncated toward zero, so 12.9 becomes 12. A failed request also gives 0,
        // the same as a real zero.
        return when (r) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> 0
        }
    }

    /**
     * onOk receives the Double from the response. The points and the wallet reload in separate
     * jobs.
     */
    fun pointsRedeem(pin: String, points: Int, onOk: (Double) -> Unit) = run(rs(R.string.vm_redeem_failed)) {
        when (val r = BridgePayApi.pointsRedeem(token, pin, points)) {
            is ApiResult.Ok -> { loadPoints(); refresh(); onOk(r.data) }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * The point count is formatted into the message. The wallet is not refreshed here, unlike
     * redeem and pay.
     */
    fun pointsTransfer(pin: String, msisdn: String, points: Int, onOk: () -> Unit) = run(rs(R.string.vm_transfer_failed)) {
        when (val r = BridgePayApi.pointsTransfer(token, pin, msisdn, points)) {
            is ApiResult.Ok -> { loadPoints(); setSnackbar(rs(R.string.vm_points_sent, points)); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Donates the given points to a cause. */
    fun pointsDonate(pin: String, cause: String, points: Int, onOk: () -> Unit) =
        run(rs(R.string.vm_donation_failed)) {
            when (val r = BridgePayApi.pointsDonate(token, pin, cause, points)) {
                is ApiResult.Ok -> { loadPoints(); setSnackbar(rs(R.string.vm_points_donated_thanks, points)); onOk() }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /** Pays the given short code with points. */
    fun pointsPay(pin: String, shortCode: String, points: Int, onOk: () -> Unit) =
        run(rs(R.string.vm_payment_failed)) {
            // The message uses the second element of the response pair, plus the points spent.
            when (val r = BridgePayApi.pointsPay(token, pin, shortCode, points)) {
                is ApiResult.Ok -> { loadPoints(); refresh(); setSnackbar(rs(R.string.vm_points_paid, r.data.second, points)); onOk() }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * Status and statement are fetched in sequence, and each is stored only on Ok.
     */
    fun loadBoost() = run(rs(R.string.vm_could_not_load_bridgeboost)) {
        val b = BridgePayApi.boostStatus(token); if (b is ApiResult.Ok) boostStatus = b.data
        val s = BridgePayApi.boostStatement(token); if (s is ApiResult.Ok) boostEvents = s.data
    }

    /**
     * The save, lock, borrow and repay actions read their account and loan ids from this
     * dashboard. While it is null, they fall back to id 0 or an empty product code.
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

    /**
     * Currency falls back to KES when wallet is null. The new limit is formatted with grouping and
     * no decimals, so 12500.4 becomes 12,500 in an English locale.
     */
    fun boostRefresh() = run(rs(R.string.vm_could_not_refresh_limit)) {
        when (val r = BridgePayApi.boostRefresh(token)) {
            is ApiResult.Ok -> {
                loadBoost()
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
            // With no dashboard loaded, accId is 0, and that value is sent to the deposit as it
            // is.
            val accId = boostHub?.savingsAccountId ?: 0
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accId, amount)) {
                loadBoostHub(); refresh(); onOk()
            }
        }

    fun boostSaveWithdraw(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_withdraw_failed)) {
            // Same account lookup as boostSave, with withdraw in place of deposit.
            val accId = boostHub?.savingsAccountId ?: 0
            afterMutation(BridgePayApi.savingsWithdraw(token, pin, accId, amount)) {
                loadBoostHub(); refresh(); onOk()
            }
        }

    fun boostLock(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_lock_savings)) {
            // Uses the dashboard's lock account when it exists. Otherwise a bridgelock90 savings
            // account is opened first.
            var accountId: Int = boostHub?.lock?.accountId ?: 0
            // No lock account yet: open one before depositing
            if (accountId == 0) {
                // The new id is read from data.id and is 0 when the response lacks it. If the open
                // fails, return@run exits the body without depositing.
                when (val open = BridgePayApi.savingsOpen(token, "bridgelock90")) {
                    is ApiResult.Ok -> accountId = (open.data.optJSONObject("data") ?: JSONObject()).optInt("id")
                    is ApiResult.Err -> { setSnackbar(open.message); return@run }
                }
            }
            afterMutation(BridgePayApi.savingsDeposit(token, pin, accountId, amount)) {
                loadBoostHub(); refresh(); onOk()
            }
        }

    // ═════════════════════════════════════════════════════════════════════════
    //  AGENT BOOST (LOAN)
    // ═════════════════════════════════════════════════════════════════════════

    fun boostBorrow(amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_process_loan)) {
            // productCode is empty when the dashboard has no loan, so usually no product matches.
            // For example, with limits of 5000 and 20000, the 5000 product is then chosen.
            val code = boostHub?.loan?.productCode.orEmpty()
            val products = when (val r = BridgePayApi.loanProducts(token)) {
                is ApiResult.Ok -> r.data
                is ApiResult.Err -> { snackbar = r.message; return@run }
            }
            // Use the current loan's product, else the one with the smallest limit
            val p = products.firstOrNull { it.code == code }
                ?: products.minByOrNull { it.maxAmount }
            // Only an empty product list leaves p null at this point.
            if (p == null) { snackbar = rs(R.string.vm_no_loan_product); return@run }
            when (val r = BridgePayApi.loanApply(token, p.id, amount)) {
                is ApiResult.Ok -> {
                    loadBoostHub(); refresh()
                    snackbar = rs(R.string.vm_disbursed_to_wallet)
                    onOk()
                }
                is ApiResult.Err -> snackbar = r.message
            }
        }

    fun boostRepay(pin: String, amount: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_repayment_failed)) {
            // An id of 0 means the dashboard shows no active loan, so the repay call is skipped
            // and a message is shown.
            val id = boostHub?.loan?.loanId ?: 0
            if (id == 0) { snackbar = rs(R.string.vm_no_active_loan); return@run }
            afterMutation(BridgePayApi.loanRepay(token, id, amount, pin)) {
                loadBoostHub(); refresh(); onOk()
            }
        }


    // ── Loans and chama ──


    fun loadChamas() = run(null) {
        // A silent loader: an Err keeps the previous list.
        val r = BridgePayApi.chamaList(token)
        if (r is ApiResult.Ok) chamas = r.data
    }
    fun loadChama(id: Int) = run(null) {
        val r = BridgePayApi.chamaGet(token, id)
        if (r is ApiResult.Ok) currentChama = r.data
    }

    fun createChama(name: String, type: String, frequency: String, contribution: Double, onOk: () -> Unit) = run(rs(R.string.vm_could_not_create_chama)) {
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

    /**
     * chamaId is used only to reload that chama. The receipt amount is 0.0, so receiptFrom takes
     * the amount from the response.
     */
    fun contributeChama(cycleId: Int, chamaId: Int, pin: String, onOk: () -> Unit) = run(rs(R.string.vm_contribution_failed)) {
        when (val r = BridgePayApi.chamaContribute(token, cycleId, pin)) {
            is ApiResult.Ok -> {
                loadChama(chamaId)
                refresh()
                receiptFrom(r.data, "chama", 0.0, rs(R.string.vm_chama_contribution))
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * There is no onOk callback. The receipt is recorded with direction in, and its amount comes
     * from the response.
     */
    fun payoutChama(cycleId: Int, chamaId: Int, pin: String) = run(rs(R.string.vm_payout_failed)) {
        when (val r = BridgePayApi.chamaPayout(token, cycleId, pin)) {
            is ApiResult.Ok -> {
                loadChama(chamaId)
                refresh()
                receiptFrom(r.data, "chama", 0.0, rs(R.string.vm_chama_payout), direction = "in")
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ── Loans ─────────────────────────────────────────────────────────────

    fun loadLoans() = run(null) {
        // Products and the user's loans load in sequence, and any Err is ignored silently.
        when (val r = BridgePayApi.loanProducts(token)) {
            is ApiResult.Ok -> loanProducts = r.data
            is ApiResult.Err -> Unit
        }
        when (val r = BridgePayApi.loanList(token)) {
            is ApiResult.Ok -> loans = r.data
            is ApiResult.Err -> Unit
        }
    }

    fun loadLoan(id: Int) = run(null) {
        when (val r = BridgePayApi.loanGet(token, id)) {
            is ApiResult.Ok -> currentLoan = r.data
            is ApiResult.Err -> Unit
        }
    }

    /**
     * loadLoans runs as a separate job after success, and onOk follows without waiting for it.
     */
    fun applyLoan(productId: Int, amount: Double, onOk: () -> Unit) = run(rs(R.string.vm_could_not_apply)) {
        when (val r = BridgePayApi.loanApply(token, productId, amount)) {
            is ApiResult.Ok -> { loadLoans(); setSnackbar(rs(R.string.vm_application_submitted)); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * The loan detail, the loan list and the wallet all reload as separate jobs. The receipt uses
     * the caller's amount when it is positive.
     */
    fun repayLoan(loanId: Int, amount: Double, pin: String, onOk: () -> Unit) = run(rs(R.string.vm_repayment_failed)) {
        when (val r = BridgePayApi.loanRepay(token, loanId, amount, pin)) {
            is ApiResult.Ok -> {
                loadLoan(loanId)
                loadLoans()
                refresh()
                receiptFrom(r.data, "loan", amount, rs(R.string.vm_loan_repayment))
                onOk()
            }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ── Invest and auto-invest ──

    /* --- auto-invest --- */
    var autoInvest by mutableStateOf<AutoInvestRule?>(null)
        private set

    fun loadAutoInvest(): Job = run(null) {
        when (val r = BridgePayApi.autoInvestGet(token)) {
            is ApiResult.Ok -> autoInvest = r.data
            is ApiResult.Err -> Unit
        }
    }

    /**
     * The on or off message follows the rule that was sent, not the one the server returns.
     */
    fun saveAutoInvest(rule: AutoInvestRule, onOk: () -> Unit): Job = run(rs(R.string.vm_could_not_save_auto_invest)) {
        when (val r = BridgePayApi.autoInvestSet(token, rule)) {
            is ApiResult.Ok -> { autoInvest = r.data; snackbar = if (rule.enabled) rs(R.string.vm_auto_invest_on) else rs(R.string.vm_auto_invest_off); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // ── BridgeInvest ──────────────────────────────────────────────────────────

    var investDash by mutableStateOf<InvestDashboard?>(null)
        private set
    /**
     * Defaults to 3m. loadInvest stores the requested period before its call, so the period
     * changes even if the dashboard load fails.
     */
    var investPeriod by mutableStateOf("3m")
        private set

    /**
     * Callers that omit period reload with the last one stored.
     */
    fun loadInvest(period: String = investPeriod) = run(errorFallback = rs(R.string.vm_could_not_load_bridgeinvest)) {
        investPeriod = period
        when (val r = BridgePayApi.investDashboard(token, period)) {
            is ApiResult.Ok -> investDash = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun doInvest(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_investment_failed)) {
        // afterMutation refreshes the wallet, then loadInvest reloads with the stored period.
        // doInvestWithdraw and doLockOpen below do the same.
        afterMutation(BridgePayApi.investInvest(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_investment_successful); onOk() }
    }

    fun doInvestWithdraw(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_withdrawal_failed)) {
        afterMutation(BridgePayApi.investWithdraw(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_withdrawal_successful); onOk() }
    }

    fun doLockOpen(pin: String, amount: Double, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_lock_savings)) {
        afterMutation(BridgePayApi.investLockOpen(token, pin, amount)) { loadInvest(); snackbar = rs(R.string.vm_savings_locked); onOk() }
    }

    /**
     * On Ok the dashboard reloads, so the saved profile shows through the dashboard data.
     */
    fun setInvestProfile(nokName: String, nokPhone: String, email: String, onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_save_details)) {
        when (val r = BridgePayApi.investProfileSet(token, nokName, nokPhone, email)) {
            is ApiResult.Ok -> { loadInvest(); snackbar = rs(R.string.vm_details_saved); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun acceptInvestTnc(onOk: () -> Unit) = run(errorFallback = rs(R.string.vm_could_not_accept_terms)) {
        when (val r = BridgePayApi.investTncAccept(token)) {
            is ApiResult.Ok -> { loadInvest(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    var investStatement by mutableStateOf<List<InvestStmtRow>>(emptyList())
        private set

    fun loadInvestStatement() = run(errorFallback = rs(R.string.vm_could_not_load_statement)) {
        when (val r = BridgePayApi.investStatement(token)) {
            is ApiResult.Ok -> investStatement = r.data
            is ApiResult.Err -> snackbar = r.message
        }
    }


    // ── Trade ──
    // ── BridgeTrade ──────────────────────────────────────────────────────────
    var tradeStatus by mutableStateOf<TradeStatus?>(null)
        private set
    var securities by mutableStateOf<List<Security>>(emptyList())
        /**
         * securities and tradeWatchlist have internal setters, so code elsewhere in the module can
         * replace them.
         */
        internal set
    var tradeWatchlist by mutableStateOf<List<Security>>(emptyList())
        internal set
    var tradePortfolio by mutableStateOf<TradePortfolio?>(null)
        private set
    var marketEvents by mutableStateOf<List<MarketEvent>>(emptyList())
        private set
    /**
     * The security a screen has opened, written by screens.
     */
    var selectedSecurity by mutableStateOf<Security?>(null)

    // Each call stores its result only when it succeeds; failures leave the previous value.
    fun loadTrade() = run(rs(R.string.vm_could_not_load_bridgetrade)) {
        BridgePayApi.tradeStatus(token).let { if (it is ApiResult.Ok) tradeStatus = it.data }
        BridgePayApi.tradeWatchlist(token).let { if (it is ApiResult.Ok) tradeWatchlist = it.data }
        BridgePayApi.tradePortfolio(token).let { if (it is ApiResult.Ok) tradePortfolio = it.data }
        BridgePayApi.tradeEvents(token).let { if (it is ApiResult.Ok) marketEvents = it.data }
    }

    /**
     * filter and search are sent unchanged. An Err keeps the previous results.
     */
    fun loadSecurities(filter: String, search: String) = run(null) {
        BridgePayApi.tradeSecurities(token, filter, search).let { if (it is ApiResult.Ok) securities = it.data }
    }

    fun tradeOptin(source: String, occupation: String, onOk: () -> Unit) = run(rs(R.string.vm_could_not_enable_bridgetrade)) {
        // The fourth argument is fixed to true. On Ok the trade data reloads and onOk runs without
        // waiting.
        when (val r = BridgePayApi.tradeOptin(token, source, occupation, true)) {
            is ApiResult.Ok -> { loadTrade(); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun tradeOptout(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_opt_out)) {
        when (val r = BridgePayApi.tradeOptout(token)) {
            is ApiResult.Ok -> { loadTrade(); snackbar = rs(R.string.vm_opted_out_bridgetrade); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    fun toggleWatch(sec: Security) = run(null) {
        // The work is done by ToggleWatchTask, which gets the security and this view model.
        // Failures stay silent.
        ToggleWatchTask(sec, this)()
    }

    fun placeOrder(pin: String, securityId: Int, side: String, quantity: Int, onOk: (String) -> Unit) = run(rs(R.string.vm_order_failed)) {
        when (val r = BridgePayApi.tradeOrder(token, pin, securityId, side, quantity)) {
            is ApiResult.Ok -> {
                loadTrade(); refresh()
                // Only the first character of side is capitalised, so buy becomes Buy in the
                // filled message. The security name from the response goes to both the message and
                // onOk.
                val sideCap = side.replaceFirstChar { it.uppercase() }
                snackbar = rs(R.string.vm_order_filled, sideCap, r.data.name)
                onOk(r.data.name)
            }
            is ApiResult.Err -> snackbar = r.message
        }
    }


    // ── Insurance ──

    // Insurance
    // Compose state backs each list so that readers recompose, and only this class can replace them.
    var insProducts by mutableStateOf<List<InsuranceProduct>>(emptyList())
        private set
    var insPolicies by mutableStateOf<List<InsurancePolicy>>(emptyList())
        private set
    var insClaims by mutableStateOf<List<InsuranceClaim>>(emptyList())
        private set
    var insHospitals by mutableStateOf<List<InsuranceHospital>>(emptyList())
        private set
    var insFaq by mutableStateOf<List<InsuranceFaq>>(emptyList())
        private set
    var selectedInsProduct by mutableStateOf<InsuranceProduct?>(null)
    var selectedPolicyId by mutableStateOf(0)

    /**
     * Products and policies load in sequence. Each is stored only on Ok, and Err is silent.
     */
    fun loadInsurance() = run(rs(R.string.vm_could_not_load_insurance)) {
        BridgePayApi.insuranceProducts(token).let { if (it is ApiResult.Ok) insProducts = it.data }
        BridgePayApi.insurancePolicies(token).let { if (it is ApiResult.Ok) insPolicies = it.data }
    }
    /**
     * This and the two loaders below are silent: an Err or a thrown exception leaves the list as
     * it was.
     */
    fun loadInsClaims() = run(null) { when (val r = BridgePayApi.insuranceClaims(token)) { is ApiResult.Ok -> insClaims = r.data; is ApiResult.Err -> {} } }
    fun loadInsHospitals(q: String = "") = run(null) { when (val r = BridgePayApi.insuranceHospitals(token, q)) { is ApiResult.Ok -> insHospitals = r.data; is ApiResult.Err -> {} } }
    fun loadInsFaq() = run(null) { when (val r = BridgePayApi.insuranceFaq(token)) { is ApiResult.Ok -> insFaq = r.data; is ApiResult.Err -> {} } }
    /**
     * On success, products and policies reload, and the activation message is posted after
     * afterMutation's wallet refresh has been launched.
     */
    fun buyInsurance(pin: String, code: String, benName: String, benPhone: String, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_buy_cover)) { afterMutation(BridgePayApi.insuranceBuy(token, pin, code, benName, benPhone)) { loadInsurance(); setSnackbar(rs(R.string.vm_cover_activated)); onOk() } }
    fun payInsPremium(pin: String, policyId: Int, onOk: () -> Unit) =
        run(rs(R.string.vm_premium_payment_failed)) { afterMutation(BridgePayApi.insurancePayPremium(token, pin, policyId)) { loadInsurance(); setSnackbar(rs(R.string.vm_premium_paid)); onOk() } }
    /**
     * body is sent exactly as the caller built it. On success, the claims list reloads.
     */
    fun fileInsClaim(body: JSONObject, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_file_claim)) {
            when (val r = BridgePayApi.insuranceClaimFile(token, body)) { is ApiResult.Ok -> { loadInsClaims(); setSnackbar(rs(R.string.vm_claim_submitted)); onOk() }; is ApiResult.Err -> setSnackbar(r.message) } }

    // ── International: send abroad, global card, PayPal, Western Union ──
    // ── International transfers ───────────────────────────────────────
    var intlCountries: List<IntlCountry> by mutableStateOf(emptyList())
        private set
    var intlSources: List<String> by mutableStateOf(emptyList())
        private set
    var intlPurposes: List<String> by mutableStateOf(emptyList())
        private set
    // ── MyCards ───────────────────────────────────────────────────────
    var card: GlobalCard? by mutableStateOf(null)
        /**
         * Null until loadCard or createCard succeeds. Several card actions replace it with the
         * card the server returns.
         */
        private set
    var cardTxns: List<CardTxn> by mutableStateOf(emptyList())
        private set

    // ----- international card -------------------------------------------------------------------

    fun loadCard() = run(rs(R.string.vm_could_not_load_card)) {
        // An Err shows the server message and keeps any previous card.
        when (val r = BridgePayApi.cardGet(token)) {
            is ApiResult.Ok -> card = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Issues a card, stores it and then calls `onOk`. */
    fun createCard(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_create_card)) {
        when (val r = BridgePayApi.cardCreate(token)) {
            is ApiResult.Ok -> { card = r.data; onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Fetches the full card details with the PIN and hands them to `onOk`. */
    fun revealCard(pin: String, onOk: (GlobalCard) -> Unit) = run(rs(R.string.vm_could_not_reveal_card)) {
        // The full details are handed only to onOk and are not stored in card.
        when (val r = BridgePayApi.cardReveal(token, pin)) {
            is ApiResult.Ok -> onOk(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Move money from the wallet onto the card. Refreshes balance + card on success. */
    fun fundCard(pin: String, amount: Double, onOk: () -> Unit) = run(rs(R.string.vm_topup_failed)) {
        // An Err exits early. On Ok, the fund response's data is unused, and the card is re-read
        // with cardGet instead. A failed re-read leaves the old card, and the wallet refresh is
        // still launched.
        when (val r = BridgePayApi.cardFund(token, pin, amount)) {
            is ApiResult.Err -> { setSnackbar(r.message); return@run }
            is ApiResult.Ok -> {}
        }
        (BridgePayApi.cardGet(token) as? ApiResult.Ok)?.let { card = it.data }
        refresh()
        setSnackbar(rs(R.string.vm_card_topped_up))
        onOk()
    }

    fun withdrawCard(pin: String, usd: Double, onOk: () -> Unit) =
        run(rs(R.string.vm_withdrawal_failed)) {
            // Same sequence as fundCard: re-read the card, launch the wallet refresh, then post
            // the message and call onOk.
            when (val r = BridgePayApi.cardWithdraw(token, pin, usd)) {
                is ApiResult.Ok -> {
                    val c = BridgePayApi.cardGet(token)
                    if (c is ApiResult.Ok) card = c.data
                    refresh()
                    setSnackbar(rs(R.string.vm_withdrawn_to_wallet))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * The returned state picks the message: frozen shows the frozen text, and any other state
     * shows unfrozen.
     */
    fun freezeCard() = run(rs(R.string.vm_could_not_update_card)) {
        when (val r = BridgePayApi.cardFreeze(token)) {
            is ApiResult.Ok -> { card = r.data; setSnackbar(if (r.data.state == "frozen") rs(R.string.vm_card_frozen) else rs(R.string.vm_card_unfrozen)) }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * The returned card replaces the cached one. Only failures post a message.
     */
    fun setCardOverdraft(enabled: Boolean) = run(rs(R.string.vm_could_not_update_card)) {
        when (val r = BridgePayApi.cardOverdraft(token, enabled)) {
            is ApiResult.Ok -> card = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * image defaults to an empty string. onOk runs only after the returned card is stored.
     */
    fun setCardTheme(theme: String, layout: String, image: String = "", onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_update_card)) {
        when (val r = BridgePayApi.cardTheme(token, theme, layout, image)) {
            is ApiResult.Ok -> { card = r.data; onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun loadCardStatement() = run(rs(R.string.vm_could_not_load_statement)) {
        when (val r = BridgePayApi.cardStatement(token)) {
            is ApiResult.Ok -> cardTxns = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ----- international (transfers abroad) ------------------------------------------------------
    /** How the money arrives abroad: "mobile" (a mobile wallet) or "bank" (a bank account). */
    // ── International send extras ─────────────────────────────────────
    var intlMethod: String by mutableStateOf("mobile")
    /**
     * Holds the chosen destination country, written by the screens.
     */
    var intlPicked: IntlCountry? by mutableStateOf(null)   // the chosen destination

    /** Loads the destination countries, then the sources of funds and transfer purposes. */
    /** Loads the destination countries, then the sending currencies and transfer purposes. */
    fun loadIntl() = run(rs(R.string.vm_could_not_load_destinations)) {
        // A countries Err shows a message, but a config Err stays silent. The config pair fills
        // the source list and the purpose list.
        when (val r = BridgePayApi.intlCountries(token)) {
            is ApiResult.Ok -> intlCountries = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
        when (val c = BridgePayApi.intlConfig(token)) {
            is ApiResult.Ok -> { intlSources = c.data.first; intlPurposes = c.data.second }
            is ApiResult.Err -> {}
        }
    }

    /** Server-computed quote for sending [amount] to [country]. Null on error. */
    suspend fun quoteIntl(country: String, amount: Double): IntlQuote? =
        when (val r = BridgePayApi.intlQuote(token, country, amount)) { is ApiResult.Ok -> r.data; is ApiResult.Err -> null }

    /** Send money from the wallet to the recipient abroad; records a receipt on success. */
    fun sendAbroad(
        pin: String, method: String, country: String, recipient: String, amount: Double,
        source: String, purpose: String, onOk: () -> Unit
    ) = run(rs(R.string.vm_transfer_failed)) {
        // On Ok, an international receipt is built with the recipient as counterparty, then the
        // wallet refresh is launched and onOk runs.
        when (val r = BridgePayApi.intlSend(token, pin, method, country, recipient, amount, source, purpose)) {
            is ApiResult.Ok -> { receiptFrom(r.data, "international", amount, recipient); refresh(); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    // ── PayPal ──────────────────────────────────────────────────────────

    /** Linked PayPal account, held in Compose state. */
    var paypal by mutableStateOf<PaypalAccount?>(null)
        private set
    /**
     * An Err shows the server message and keeps the previous account.
     */
    fun loadPaypal() = run(rs(R.string.vm_could_not_load_paypal)) {
        when (val r = BridgePayApi.paypalGet(token)) {
            is ApiResult.Ok -> paypal = r.data
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    fun linkPaypal(email: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_could_not_link_paypal)) {
            when (val r = BridgePayApi.paypalLink(token, email)) {
                is ApiResult.Ok -> {
                    paypal = r.data
                    setSnackbar(rs(R.string.vm_paypal_linked))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * The account state the server returns after unlinking replaces paypal.
     */
    fun unlinkPaypal(): Job =
        run(rs(R.string.vm_could_not_unlink)) {
            when (val r = BridgePayApi.paypalUnlink(token)) {
                is ApiResult.Ok -> paypal = r.data
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun topupPaypal(pin: String, amount: Double, onOk: () -> Unit): Job =
        run(rs(R.string.vm_topup_failed)) {
            // loadPaypal and refresh start as separate jobs, so a failing loadPaypal can replace
            // the topped-up message with its own. withdrawPaypal below works the same way.
            when (val r = BridgePayApi.paypalTopup(token, pin, amount)) {
                is ApiResult.Ok -> {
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
        private set

    fun loadWuHistory(): Job =
        run(rs(R.string.vm_could_not_load_transfers)) {
            // An Err shows the server message and keeps the old list.
            when (val r = BridgePayApi.wuHistory(token)) {
                is ApiResult.Ok -> wuTransfers = r.data
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun wuLookup(mtcn: String, onFound: (WuTransfer) -> Unit): Job =
        run(rs(R.string.vm_lookup_failed)) {
            // The transfer found is passed to onFound and is not stored.
            when (val r = BridgePayApi.wuLookup(token, mtcn)) {
                is ApiResult.Ok -> onFound(r.data)
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /** Claim a transfer, then reload the history and balances. */
    fun wuClaim(mtcn: String, onOk: () -> Unit): Job =
        run(rs(R.string.vm_claim_failed)) {
            // The history and the wallet reload as separate jobs, and the claimed message and onOk
            // follow immediately.
            when (val r = BridgePayApi.wuClaim(token, mtcn)) {
                is ApiResult.Ok -> {
                    loadWuHistory()
                    refresh()
                    setSnackbar(rs(R.string.vm_money_claimed))
                    onOk()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }


    // ── KYC, profile and settings ──
    // ── Mutating actions ──
    /** Report a wrong / unauthorised transaction for dispute. */
    fun reportTxn(code: String, reason: String, note: String, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_submit)) {
            val r = BridgePayApi.txnReport(token, code, reason, note)
            if (r is ApiResult.Ok) {
                val data = r.data.optJSONObject("data")
                // The reference comes from the nested data object. When it is missing or blank,
                // the message without a reference is used.
                val ref = data?.optString("reference") ?: ""
                setSnackbar(
                    if (ref.isNotBlank()) rs(R.string.vm_dispute_submitted_ref, ref)
                    else rs(R.string.vm_dispute_submitted)
                )
                onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }


    fun changePin(oldPin: String, newPin: String, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_change_pin)) {
            // afterMutation launches a wallet refresh, even though only the PIN changed, before
            // onOk.
            afterMutation(BridgePayApi.changePin(token, oldPin, newPin), onOk)
        }

    fun logout() = viewModelScope.launch {
        // Session is cleared first, then the in-memory token, wallet and history. Other cached
        // lists such as favourites stay until they are replaced.
        session.clear(); token = ""; wallet = null; history = emptyList()
        authState = AuthState.LOGGED_OUT
    }

    // update member profile photo (base64)
    fun updateProfileAvatar(avatarB64: String) = run(rs(R.string.vm_could_not_update_photo)) {
        // The name is sent empty and the second field as null, alongside the avatar. On Ok the
        // wallet is copied locally with the new avatar instead of reloaded, so nothing changes
        // locally while wallet is null.
        when (val r = BridgePayApi.updateProfile(token, "", null, avatarB64)) {
            is ApiResult.Ok -> { wallet = wallet?.copy(avatar = avatarB64); snackbar = rs(R.string.vm_profile_photo_updated) }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    /** Closes what a lock must not leave open: pending-charge prompts and the PIN in progress. */
    fun closeOverlays() { pendingCharges = emptyList() }

    // Startup: apply the brand config, restore saved preferences, then resume the
    // stored session if its token still works, otherwise drop it.
    init {
        viewModelScope.launch {
            // The config call needs no token and comes first. If it fails, brand stays DEFAULT and
            // startup continues.
            val cfg = BridgePayApi.config()
            if (cfg is ApiResult.Ok) {
                brand = cfg.data
            }
            // Preferences are restored before the token check, so they apply on the login screen
            // as well.
            themeMode = themeModeOf(session.themeMode())
            biometricEnabled = session.biometric()
            notificationsEnabled = session.notifications()
            hideBalance = session.hideBalance()
            autoLockSeconds = session.autoLockSeconds()
            val t = session.token()
            // A missing or blank stored token goes straight to LOGGED_OUT without any network
            // check.
            if (t.isNullOrBlank()) {
                authState = AuthState.LOGGED_OUT
                return@launch
            }
            token = t
            // The balance call doubles as a check that the stored token still works. An Err clears
            // the stored session, so the next start also shows the login screen.
            when (val r = BridgePayApi.balance(token)) {
                is ApiResult.Ok -> {
                    wallet = r.data
                    // locked is set before LOGGED_IN, so the first logged-in state is already
                    // locked. The policy fetch launched next with coldStart true can then clear
                    // it.
                    locked = true
                    authState = AuthState.LOGGED_IN
                    loadSecurityPolicy(true)
                }
                is ApiResult.Err -> {
                    session.clear()
                    authState = AuthState.LOGGED_OUT
                }
            }
        }
    }
}
