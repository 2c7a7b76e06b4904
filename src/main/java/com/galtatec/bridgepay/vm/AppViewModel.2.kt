package com.galtatec.bridgepay.vm

import android.app.Application
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BrandConfig
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.SecurityPolicy
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.data.WalletInfo
import com.galtatec.bridgepay.ui.theme.ThemeMode
import com.galtatec.bridgepay.ui.theme.themeModeOf
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {

    val session = Session(app)
    /**
     * Empty until a stored token is restored in init; an empty value means no session.
     */
    var token: String = ""
    /**
     * Read once from Build when the view model is created.
     */
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Stays LOADING until the init coroutine settles on LOGGED_IN or LOGGED_OUT.
     */
    var authState by mutableStateOf(AuthState.LOADING)
    var brand by mutableStateOf(BrandConfig.DEFAULT)
        private set
    /**
     * List and set fields are observed by reference, so updates must assign a new collection
     * rather than mutate the old one, or Compose will not recompose.
     */
    var promos by mutableStateOf(emptyList<Any>())
    var pendingCharges by mutableStateOf(emptyList<Any>())
    var wallet by mutableStateOf<WalletInfo?>(null)
    var history by mutableStateOf(emptyList<Any>())
    var busy by mutableStateOf(false)
    var snackbar by mutableStateOf<String?>(null)
    var pendingMsisdn by mutableStateOf("")
    var pendingName by mutableStateOf("")
    var debugOtp by mutableStateOf<String?>(null)
    var lastReceipt by mutableStateOf<Any?>(null)
    var selectedTxn by mutableStateOf<Any?>(null)
    var savingsProducts by mutableStateOf(emptyList<Any>())
    var savingsAccounts by mutableStateOf(emptyList<Any>())
    var overdraft by mutableStateOf<Any?>(null)
    var incoming by mutableStateOf(emptyList<Any>())
    var outgoing by mutableStateOf(emptyList<Any>())
    var favourites by mutableStateOf(emptyList<Any>())
    var billers by mutableStateOf(emptyList<Any>())
    var savedBills by mutableStateOf(emptyList<Any>())
    var frequentBills by mutableStateOf(emptyList<Any>())
    var billPaybill by mutableStateOf("")
    var billName by mutableStateOf("")
    var billAccount by mutableStateOf("")
    var billAmount by mutableStateOf(0.0)
    var billAccountLabel by mutableStateOf(rs(R.string.vm_account_number))
    var spendTotal by mutableStateOf(0.0)
    var spendCategories by mutableStateOf(emptyList<Any>())
    var statementRows by mutableStateOf(emptyList<Any>())
    var catalog by mutableStateOf(emptyList<Any>())
    var selectedService by mutableStateOf<Any?>(null)
    var sendDest by mutableStateOf("254")
    var sendDestName by mutableStateOf("")
    var scanRef by mutableStateOf("")
    var scanAmount by mutableStateOf(0.0)
    var contactPicked by mutableStateOf<Any?>(null)
    var favKind by mutableStateOf("send")
    var favPrefillRef by mutableStateOf("")
    var favPrefillName by mutableStateOf("")
    var stmRecipients by mutableStateOf(emptyList<Any>())
    var standingOrders by mutableStateOf(emptyList<Any>())
    var discoverCategory by mutableStateOf<Any?>(null)
    var notifications by mutableStateOf(emptyList<Any>())
    var unreadCount by mutableStateOf(0)
    var notifLoading by mutableStateOf(false)
    var promoDetail by mutableStateOf<Any?>(null)
    var selectedPromoId by mutableStateOf(0)
    var recentSearches by mutableStateOf(emptyList<Any>())
    var searchInitialChip by mutableStateOf<Any?>(null)
    var briaMessages by mutableStateOf(emptyList<Any>())
    var briaSuggestions by mutableStateOf(emptyList<Any>())
    var briaTyping by mutableStateOf(false)
    var kyc by mutableStateOf<Any?>(null)
    var kycSchema by mutableStateOf<Any?>(null)
    var kycAppId by mutableStateOf<Any?>(null)
    /**
     * A snapshot map is used so that put and remove trigger recomposition without replacing the
     * whole map.
     */
    val kycDocThumbs: SnapshotStateMap<String, String> = mutableStateMapOf()
    var needsKycOnboarding by mutableStateOf(false)
    var chamas by mutableStateOf(emptyList<Any>())
    var currentChama by mutableStateOf<Any?>(null)
    var loanProducts by mutableStateOf(emptyList<Any>())
    var loans by mutableStateOf(emptyList<Any>())
    var currentLoan by mutableStateOf<Any?>(null)

    // ---- appearance / security preferences ----
    var themeMode by mutableStateOf(ThemeMode.SYSTEM)
        /**
         * These preferences change only inside this class, and init reloads them from the session.
         */
        private set
    var biometricEnabled by mutableStateOf(false)
        private set
    var notificationsEnabled by mutableStateOf(true)
        private set
    var hideBalance by mutableStateOf(false)
        private set
    /**
     * Default of 300 seconds (5 minutes), which holds until init reads the saved value.
     */
    var autoLockSeconds by mutableStateOf(300)
        private set
    var locked by mutableStateOf(false)
    var security by mutableStateOf(SecurityPolicy.default_())

    // Startup: apply the brand config, restore saved preferences, then resume the
    // stored session if its token still works, otherwise drop it.
    init {
        viewModelScope.launch {
            val cfg = BridgePayApi.config()
            // If the config call fails, brand keeps BrandConfig.DEFAULT.
            if (cfg is ApiResult.Ok) {
                brand = cfg.data
            }
            // Preferences are restored before the token check, so they apply even when the user
            // ends up logged out.
            themeMode = themeModeOf(session.themeMode())
            biometricEnabled = session.biometric()
            notificationsEnabled = session.notifications()
            hideBalance = session.hideBalance()
            autoLockSeconds = session.autoLockSeconds()
            val t = session.token()
            // A null or blank stored token means there is no session; authState leaves LOADING
            // here without any network call.
            if (t.isNullOrBlank()) {
                authState = AuthState.LOGGED_OUT
                return@launch
            }
            token = t
            // The balance call doubles as the token check: any Err, not only a rejected token,
            // clears the stored session and logs out.
            when (val r = BridgePayApi.balance(token)) {
                is ApiResult.Ok -> {
                    wallet = r.data
                    // A resumed session starts locked, and the wallet is filled before authState
                    // flips to LOGGED_IN.
                    locked = true
                    authState = AuthState.LOGGED_IN
                    // The security policy is requested only after the token has been confirmed.
                    loadSecurityPolicy(true)
                }
                is ApiResult.Err -> {
                    session.clear()
                    authState = AuthState.LOGGED_OUT
                }
            }
        }
    }

    /**
     * Replace the set on change; adding to it in place is not observed.
     */
    var reversalRequested by mutableStateOf(emptySet<Any>())
    var receiptSignal by mutableStateOf(0)
    var autoInvest by mutableStateOf<Any?>(null)
    var investDash by mutableStateOf<Any?>(null)
    var investPeriod by mutableStateOf("3m")
    var investStatement by mutableStateOf(emptyList<Any>())
    var insProducts by mutableStateOf(emptyList<Any>())
    var insPolicies by mutableStateOf(emptyList<Any>())
    var insClaims by mutableStateOf(emptyList<Any>())
    var insHospitals by mutableStateOf(emptyList<Any>())
    var insFaq by mutableStateOf(emptyList<Any>())
    var selectedInsProduct by mutableStateOf<Any?>(null)
    var selectedPolicyId by mutableStateOf(0)
    var quickActionKeys by mutableStateOf(emptyList<Any>())
    var tradeStatus by mutableStateOf<Any?>(null)
    var securities by mutableStateOf(emptyList<Any>())
    var tradeWatchlist by mutableStateOf(emptyList<Any>())
    var tradePortfolio by mutableStateOf<Any?>(null)
    var marketEvents by mutableStateOf(emptyList<Any>())
    var selectedSecurity by mutableStateOf<Any?>(null)
    var internetCategories by mutableStateOf(emptyList<Any>())
    var internetFilter by mutableStateOf<Any?>(null)
    var selectedInternetPlan by mutableStateOf<Any?>(null)
    var pointsStatus by mutableStateOf<Any?>(null)
    var pointsAccum by mutableStateOf(emptyList<Any>())
    var pointsRedeemed by mutableStateOf(emptyList<Any>())
    var pointsMode by mutableStateOf("redeem")
    var boostStatus by mutableStateOf<Any?>(null)
    var boostEvents by mutableStateOf(emptyList<Any>())
    var boostHub by mutableStateOf<Any?>(null)
    var intlCountries by mutableStateOf(emptyList<Any>())
    var intlSources by mutableStateOf(emptyList<Any>())
    var intlPurposes by mutableStateOf(emptyList<Any>())
    var card by mutableStateOf<Any?>(null)
    var cardTxns by mutableStateOf(emptyList<Any>())
    var intlMethod by mutableStateOf("mobile")
    var intlPicked by mutableStateOf<Any?>(null)
    var bundleCats by mutableStateOf(emptyList<Any>())
    var paypal by mutableStateOf<Any?>(null)
    var wuTransfers by mutableStateOf(emptyList<Any>())
    var statementDays by mutableStateOf(30)
    var verifyBusy by mutableStateOf(false)
}
