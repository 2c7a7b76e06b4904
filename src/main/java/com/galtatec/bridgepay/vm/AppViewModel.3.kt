package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.Biller
import com.galtatec.bridgepay.data.BrandConfig
import com.galtatec.bridgepay.data.Favourite
import com.galtatec.bridgepay.data.FrequentBill
import com.galtatec.bridgepay.data.KycSchema
import com.galtatec.bridgepay.data.KycStatus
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
import com.galtatec.bridgepay.data.ServiceCategory
import com.galtatec.bridgepay.data.ServiceItem
import com.galtatec.bridgepay.data.SpendCategory
import com.galtatec.bridgepay.data.StandingOrder
import com.galtatec.bridgepay.data.TxnInfo
import com.galtatec.bridgepay.data.WalletInfo

/**
 * Holds the app's Compose state. Most setters are private or internal, so screens can read these
 * values, but only this view model or its module can change them.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /** Formats a string resource with the given arguments. */
    internal fun rs(@StringRes id: Int, vararg args: Any): String = getApplication<Application>().getString(id, *args)

    var authState by mutableStateOf<AuthState?>(null)
        internal set
    var brand by mutableStateOf(BrandLoader.defaultBrand)
        private set
    /** Display name of the current brand. */
    val brandName: String get() = brand.name
    var promos by mutableStateOf<List<Promo>>(emptyList())
        private set
    var pendingCharges by mutableStateOf<List<PendingCharge>>(emptyList())
        private set

    var wallet by mutableStateOf<WalletInfo?>(null)
        internal set
    var history by mutableStateOf<List<TxnInfo>>(emptyList())
        private set
    var busy by mutableStateOf(false)
        private set
    var snackbar by mutableStateOf<String?>(null)

    // Onboarding / auth scratch state
    var pendingMsisdn by mutableStateOf("")
    var pendingName by mutableStateOf("")
    var debugOtp by mutableStateOf<String?>(null)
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
    var sendDestName by mutableStateOf("")

    // Scan / contact pre-fills
    var scanRef by mutableStateOf("")
    var scanAmount by mutableStateOf(0.0)
    var contactPicked by mutableStateOf<String?>(null)

    // ── Favourites ───────────────────────────────────────────────────────────
    var favourites by mutableStateOf<List<Favourite>>(emptyList())
        private set
    /**
     * Matches on Favourite.type. A kind with no entries yields an empty list.
     */
    fun favouritesFor(kind: String): List<Favourite> = favourites.filter { it.type == kind }
    fun isFavourite(kind: String, ref: String) =
        favourites.any { it.type == kind && it.ref == ref }

    // Add-favourite flow: remembers which kind the form is adding + pre-filled fields
    var favKind by mutableStateOf<String>(Favourite.KIND_SEND)
    var favPrefillRef by mutableStateOf("")
    var favPrefillName by mutableStateOf("")

    /**
     * Every field is overwritten, so omitted arguments clear the pre-fill left by an earlier call
     * to empty strings.
     */
    fun openAddFavourite(kind: String, ref: String = "", name: String = "") {
        favKind = kind; favPrefillRef = ref; favPrefillName = name
    }

    // ── Standing-order multi-recipient staging (max 5) ───────────────────────
    var stmRecipients by mutableStateOf<List<Recipient>>(emptyList())
        private set
    fun stmClear() { stmRecipients = emptyList() }
    /** Returns an error message, or "" on success. */
    fun stmAdd(msisdn: String, name: String): String {
        // The limit is checked before duplicates, so re-adding a number that is already staged on
        // a full list returns the limit message. The method never throws; callers must treat any
        // non-empty result as an error.
        if (stmRecipients.size >= 5) return rs(R.string.vm_stm_max_limit)
        // Duplicates are matched by msisdn only. A second add with the same number but a different
        // name is rejected, not merged.
        if (stmRecipients.any { it.msisdn == msisdn }) return rs(R.string.vm_stm_already_added)
        // Assigns a new list instead of mutating the old one, so the state holder sees a changed
        // value and recomposes.
        stmRecipients = stmRecipients + Recipient(msisdn, name)
        return ""
    }
    /**
     * Drops every entry with this msisdn. An unknown number leaves the contents unchanged.
     */
    fun stmRemove(msisdn: String) { stmRecipients = stmRecipients.filter { it.msisdn != msisdn } }

    // Standing orders
    var standingOrders by mutableStateOf<List<StandingOrder>>(emptyList())
        private set

    // Discover category to open
    var discoverCategory by mutableStateOf<String?>(null)

    // Notifications
    var notifications by mutableStateOf<List<NotificationItem>>(emptyList())
        private set
    var unreadCount by mutableStateOf(0)
        private set

    var notifLoading by mutableStateOf(false)
        private set

    // Promo detail (drill-down)
    var promoDetail by mutableStateOf<PromoDetail?>(null)
        internal set
    var selectedPromoId by mutableStateOf(0)

    // Search
    var recentSearches by mutableStateOf<List<String>>(emptyList())
        private set
    // Chip to pre-select on the search screen.
    var searchInitialChip by mutableStateOf<String?>(null)

    // ── Service catalog ──────────────────────────────────────────────────────
    var catalog by mutableStateOf<List<ServiceCategory>>(emptyList())
        private set
    var selectedService by mutableStateOf<ServiceItem?>(null)

    // ── Bill payment ─────────────────────────────────────────────────────────
    var billers by mutableStateOf<List<Biller>>(emptyList())
        private set
    var savedBills by mutableStateOf<List<SavedBill>>(emptyList())
        private set
    var frequentBills by mutableStateOf<List<FrequentBill>>(emptyList())
        private set
    var billPaybill by mutableStateOf("")
    var billName by mutableStateOf("")
    var billAccount by mutableStateOf("")
    var billAmount by mutableStateOf(0.0)
    /**
     * The default label is resolved once, when the view model is constructed.
     */
    var billAccountLabel by mutableStateOf(rs(R.string.vm_account_number))

    /** Pre-fill state for the bill-payment screen. */
    fun openBillPay(paybill: String, name: String, account: String = "",
                     amount: Double = 0.0, accountLabel: String = rs(R.string.vm_account_number)) {
        billPaybill = paybill; billName = name; billAccount = account
        billAmount = amount; billAccountLabel = accountLabel
    }

    // Assistant chat
    var briaMessages by mutableStateOf<List<BriaMsg>>(emptyList())
        private set
    var briaSuggestions by mutableStateOf<List<String>>(emptyList())
        private set
    var briaTyping by mutableStateOf(false)
        private set

    // KYC
    var kyc by mutableStateOf<KycStatus?>(null)
        private set
    var kycSchema by mutableStateOf<KycSchema?>(null)
        private set
    var kycAppId by mutableStateOf<Int?>(null)
        private set

}
