package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.data.Session

/**
 * This class holds UI state for the app's screens. Every field is Compose snapshot state, so
 * composables that read a field recompose when it changes. Almost all setters are private, so only
 * this class can write them. AndroidViewModel provides the Application that Session is built from.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * This is a plain field, not Compose state, so changing it never triggers recomposition.
     */
    private var briaLoaded = false

    private val session = Session(app)
    /**
     * The token is read from Session once, when the ViewModel is built. Later changes to the
     * stored token are not seen here unless this field is reassigned. It is null when Session
     * holds no token.
     */
    private var token: String? = session.getToken()
    /**
     * Java code can see Build.MODEL as null, so a fixed label is used in that case.
     */
    private val deviceName: String = android.os.Build.MODEL ?: "Android device"

    // Auth flow.
    var authState: AuthState? by mutableStateOf(null); private set
    var brand: Brand? by mutableStateOf(null); private set
    var promos: List<PromotionDto> by mutableStateOf(emptyList()); private set
    var pendingCharges: List<PendingChargeDto> by mutableStateOf(emptyList()); private set

    // Data.
    var wallet: WalletDto? by mutableStateOf(null); private set
    var history: List<TransactionDto> by mutableStateOf(emptyList()); private set
    var busy: String? by mutableStateOf(null); private set
    var snackbar: String? by mutableStateOf(null); private set

    // Transient flow state.
    var pendingMsisdn: String by mutableStateOf(""); private set
    var pendingName: String by mutableStateOf(""); private set
    var debugOtp: String? by mutableStateOf(null); private set
    var lastReceipt: String? by mutableStateOf(null); private set
    var selectedTxn: TransactionDto? by mutableStateOf(null); private set

    var savingsProducts: List<SavingsProductDto> by mutableStateOf(emptyList()); private set
    var savingsAccounts: List<SavingsAccountDto> by mutableStateOf(emptyList()); private set
    var overdraft: OverdraftDto? by mutableStateOf(null); private set
    var incoming: List<TransactionDto> by mutableStateOf(emptyList()); private set
    var outgoing: List<TransactionDto> by mutableStateOf(emptyList()); private set
    var favourites: List<FavouriteDto> by mutableStateOf(emptyList()); private set
    var billers: List<BillerDto> by mutableStateOf(emptyList()); private set
    var savedBills: List<SavedBillDto> by mutableStateOf(emptyList()); private set
    var frequentBills: List<SavedBillDto> by mutableStateOf(emptyList()); private set
    var billPaybill by mutableStateOf(""); private set
    var billName by mutableStateOf(""); private set
    var billAccount by mutableStateOf(""); private set
    var billAmount by mutableStateOf(""); private set
    /**
     * This placeholder label is used until another label is assigned.
     */
    var billAccountLabel by mutableStateOf("Account / reference"); private set
    var spendTotal: Double by mutableStateOf(0.0); private set
    var spendCategories: List<SpendCategoryDto> by mutableStateOf(emptyList()); private set
    var statementRows: List<StatementRowDto> by mutableStateOf(emptyList()); private set
    var catalog: List<ServiceDto> by mutableStateOf(emptyList()); private set
    var selectedService: ServiceDto? by mutableStateOf(null); private set
    var sendDest by mutableStateOf(""); private set
    var sendDestName by mutableStateOf(""); private set
    var scanRef by mutableStateOf(""); private set
    var scanAmount by mutableStateOf(""); private set
    var contactPicked: PickedContact? by mutableStateOf(null); private set
    /**
     * This starts as "bank", so the favourite flow opens on that kind unless it is changed.
     */
    var favKind by mutableStateOf("bank"); private set
    var favPrefillRef by mutableStateOf(""); private set
    var favPrefillName by mutableStateOf(""); private set
    var stmRecipients: List<StmRecipientDto> by mutableStateOf(emptyList()); private set
    var standingOrders: List<StandingOrderDto> by mutableStateOf(emptyList()); private set
    var discoverCategory: String? by mutableStateOf(null); private set

    // ── Notifications ─────────────────────────────────────────────────
    var notifications: List<NotificationDto> by mutableStateOf(emptyList()); private set
    var unreadCount: Int by mutableStateOf(0); private set
    var notifLoading: Boolean by mutableStateOf(false); private set

    // ── Promo detail ──────────────────────────────────────────────────
    var promoDetail: PromoDetailDto? by mutableStateOf(null); private set
    var selectedPromoId: String? by mutableStateOf(null); private set
    var recentSearches: List<String> by mutableStateOf(emptyList()); private set
    /**
     * The search screen starts on the "All" chip.
     */
    var searchInitialChip: String by mutableStateOf("All"); private set
    var briaMessages: List<BriaMessage> by mutableStateOf(emptyList()); private set
    var briaSuggestions: List<String> by mutableStateOf(emptyList()); private set
    var briaTyping: Boolean by mutableStateOf(false); private set

    // ── KYC onboarding ────────────────────────────────────────────────
    var kyc: KycStatusDto? by mutableStateOf(null); private set
    var kycSchema: KycSchemaDto? by mutableStateOf(null); private set
    var kycAppId: Int? by mutableStateOf(null); private set
    /**
     * Unlike every other field here, this map is a public val, so callers can add or remove
     * entries directly. Compose tracks each key, so a write recomposes only readers of that key.
     */
    val kycDocThumbs = mutableStateMapOf<String, String>()
    var needsKycOnboarding: Boolean by mutableStateOf(false); private set

    // ── Chamas + loans ────────────────────────────────────────────────
    var chamas: List<ChamaDto> by mutableStateOf(emptyList()); private set
    var currentChama: ChamaDto? by mutableStateOf(null); private set
    var loanProducts: List<LoanProductDto> by mutableStateOf(emptyList()); private set
    var loans: List<ChamaLoanDto> by mutableStateOf(emptyList()); private set
    var currentLoan: ChamaLoanDto? by mutableStateOf(null); private set

    // ── UX preferences + session ──────────────────────────────────────
    var themeMode: String by mutableStateOf("system"); private set
    /**
     * These defaults apply until other values are assigned: biometrics on, notifications on,
     * balance shown, and a 60-second auto-lock.
     */
    var biometricEnabled: Boolean by mutableStateOf(true); private set
    var notificationsEnabled: Boolean by mutableStateOf(true); private set
    var hideBalance: Boolean by mutableStateOf(false); private set
    var autoLockSeconds: Int by mutableStateOf(60); private set
    /**
     * This starts false, so a fresh instance opens unlocked.
     */
    var locked: Boolean by mutableStateOf(false); private set
    var security: SecurityStatusDto? by mutableStateOf(null); private set

    // ── Reversal + receipt ────────────────────────────────────────────
    var reversalRequested: Boolean by mutableStateOf(false); private set
    var receiptSignal: Int by mutableStateOf(0); private set

    // ── Investing ─────────────────────────────────────────────────────
    var autoInvest: AutoInvestRuleDto? by mutableStateOf(null); private set
    var investDash: InvestDashDto? by mutableStateOf(null); private set
    /**
     * This setter is public, unlike the other fields, so screens can assign the period directly.
     * The default is "1m".
     */
    var investPeriod: String by mutableStateOf("1m")
    var investStatement: InvestStatementDto? by mutableStateOf(null); private set

    // ── Insurance ─────────────────────────────────────────────────────
    var insProducts: List<InsuranceProductDto> by mutableStateOf(emptyList()); private set
    /**
     * This list is nullable, while most lists here start empty, so null can be told apart from an
     * empty result.
     */
    var insPolicies: List<PolicyDto>? by mutableStateOf(null); private set
    var insClaims: List<ClaimDto> by mutableStateOf(emptyList()); private set
    var insHospitals: List<String> by mutableStateOf(emptyList()); private set
    /**
     * This list is nullable like insPolicies, so null stays distinct from an empty list.
     */
    var insFaq: List<FaqItemDto>? by mutableStateOf(null); private set
    var selectedInsProduct: InsuranceProductDto? by mutableStateOf(null); private set
    var selectedPolicyId: String? by mutableStateOf(null); private set

    /** Ordered home quick-action keys. */
    var quickActionKeys: List<String> by mutableStateOf(emptyList()); private set

    // ── Trade ─────────────────────────────────────────────────────────
    var tradeStatus: TradeStatusDto? by mutableStateOf(null); private set
    var securities: List<SecurityDto> by mutableStateOf(emptyList()); private set
    var tradeWatchlist: List<SecurityDto> by mutableStateOf(emptyList()); private set
    var tradePortfolio: List<PortfolioPositionDto> by mutableStateOf(emptyList()); private set
    /**
     * This list is nullable, so null stays distinct from an empty list of events.
     */
    var marketEvents: List<CorporateEventDto>? by mutableStateOf(null); private set
    var selectedSecurity: SecurityDetailDto? by mutableStateOf(null); private set

    // ── Internet ──────────────────────────────────────────────────────
    var internetCategories: List<InternetCategoryDto> by mutableStateOf(emptyList()); private set
    var internetFilter: String? by mutableStateOf(null); private set
    var selectedInternetPlan: InternetPlanDto? by mutableStateOf(null); private set

    // ── Loyalty / Points ──────────────────────────────────────────────
    var pointsStatus: PointsStatusDto? by mutableStateOf(null); private set
    var pointsAccum: PointsTxnsDto? by mutableStateOf(null); private set
    var pointsRedeemed: PointsTxnsDto? by mutableStateOf(null); private set
    /**
     * Points mode starts as "pay-cash".
     */
    var pointsMode: String by mutableStateOf("pay-cash"); private set

    // ── Boost ─────────────────────────────────────────────────────────
    var boostStatus: BoostStatusDto? by mutableStateOf(null); private set
    var boostEvents: BoostEventsDto? by mutableStateOf(null); private set
    var boostHub: BoostHubDto? by mutableStateOf(null); private set

    // ── International transfers ───────────────────────────────────────
    var intlCountries: List<MgCountryDto> by mutableStateOf(emptyList()); private set
    var intlSources: List<MgCountryDto> by mutableStateOf(emptyList()); private set
    var intlPurposes: List<MgPurposeDto> by mutableStateOf(emptyList()); private set

    // ── MyCards ───────────────────────────────────────────────────────
    var card: CardDto? by mutableStateOf(null); private set
    var cardTxns: List<CardTxDto> by mutableStateOf(emptyList()); private set

    // ── International send extras ─────────────────────────────────────
    var intlMethod: String? by mutableStateOf(null); private set
    var intlPicked: MgProductDto? by mutableStateOf(null); private set

    // ── Bundles ───────────────────────────────────────────────────────
    var bundleCats: List<BundleCategoryDto> by mutableStateOf(emptyList()); private set

    // ── PayPal ────────────────────────────────────────────────────────
    var paypal: PaypalStatusDto? by mutableStateOf(null); private set

    // ── Western Union flow ────────────────────────────────────────────
    var wuTransfers: List<WuTransferDto> by mutableStateOf(emptyList()); private set

    // ── Statement + verification ──────────────────────────────────────
    /** Day window for the account statement. */
    var statementDays: Int by mutableStateOf(7); private set
    var verifyBusy: Boolean by mutableStateOf(false); private set
}
