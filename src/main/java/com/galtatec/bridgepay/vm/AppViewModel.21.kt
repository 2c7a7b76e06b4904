package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.data.StatementVerify
import kotlinx.coroutines.launch

// The members below are declared elsewhere in the class and are used here:
//   fun rs(id: Int, vararg a: Any): String
//   fun setAuthState(state: AuthState)
//   var wallet: WalletInfo?
//   var history: List<TxnInfo>
//   var snackbar: String
//   var notifications: List<NotificationItem>
//   var unreadCount: Int
//   var notifLoading: Boolean
//   var promoDetail: PromoDetail?
//   var selectedPromoId: Int
//   fun loadRatiba(): Job
//   fun run(errorFallback: String?, body: suspend () -> Unit): Job
class AppViewModel(
    application: Application,
    private val session: Session,
) : AndroidViewModel(application) {
    internal var token: String = ""
    fun createRatiba(name: String, kind: String, ref: String, account: String,
                     amount: Double, frequency: String, onOk: () -> Unit) = run(rs(R.string.vm_could_not_create_standing_order)) {
        // On success the standing-order list is reloaded before onOk runs.
        when (val r = BridgePayApi.ratibaCreate(token, name, kind, ref, account, amount, frequency)) {
            is ApiResult.Ok -> { loadRatiba(); onOk() }
            is ApiResult.Err -> snackbar = rs(R.string.vm_could_not_create_standing_order)
        }
    }
    fun cancelRatiba(id: Int) = run(null) { BridgePayApi.ratibaCancel(token, id); loadRatiba() }
    fun logout() = viewModelScope.launch {
        // In-memory token, wallet and history are cleared before the state switch, so the
        // logged-out screen never sees stale data.
        session.clear(); token = ""; wallet = null; history = emptyList()
        setAuthState(AuthState.LOGGED_OUT)
    }

    fun loadNotifications() {
        notifLoading = true
        viewModelScope.launch {
            when (val r = BridgePayApi.notifications(token)) {
                is ApiResult.Ok -> { notifications = r.data.first; unreadCount = r.data.second }
                is ApiResult.Err -> {}
            }
            // Reached after either branch, so loading always ends; an error keeps the previous
            // list and unread count.
            notifLoading = false
        }
    }
    fun refreshUnread() = viewModelScope.launch {
        // Skipped when no token is held, as after logout.
        if (token.isNotBlank()) unreadCount = BridgePayApi.notificationsUnread(token)
    }
    fun markNotificationsRead() {
        // The badge and list are marked read locally before the server call, and that call's
        // result is not checked.
        unreadCount = 0
        notifications = notifications.map { it.copy(read = true) }
        viewModelScope.launch { BridgePayApi.notificationsReadAll(token) }
    }
    /**
     * For example, statementPdfUrl(30) gives "$apiBase/statement/pdf?days=30&token=" followed by
     * the current token.
     */
    fun statementPdfUrl(days: Int): String =
        "$apiBase/statement/pdf?days=$days&token=$token"
    fun statementUrl(days: Int): String =
        "$apiBase/statement/view?days=$days&token=$token"

    var statementDays by mutableStateOf(30)
    var verifyBusy by mutableStateOf(false); private set
    fun emailStatement(days: Int, email: String?, onOk: () -> Unit) = run(rs(R.string.vm_could_not_send_statement)) {
        when (val r = BridgePayApi.statementEmail(token, days, email)) {
            is ApiResult.Ok -> { snackbar = rs(R.string.vm_statement_sent_to, r.data); onOk() }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // single promotion detail screen
    fun loadPromoDetail(id: Int) {
        // Cleared first so the screen does not show the previous promotion while loading; on error
        // it stays null.
        promoDetail = null
        selectedPromoId = id
        viewModelScope.launch {
            when (val r = BridgePayApi.promotionDetail(token, id)) {
                is ApiResult.Ok -> promoDetail = r.data
                is ApiResult.Err -> {}
            }
        }
    }

    // update member profile photo (base64)
    fun updateProfileAvatar(avatarB64: String) = run(rs(R.string.vm_could_not_update_photo)) {
        when (val r = BridgePayApi.updateProfile(token, "", null, avatarB64)) {
            is ApiResult.Ok -> { wallet = wallet?.copy(avatar = avatarB64); snackbar = rs(R.string.vm_profile_photo_updated) }
            is ApiResult.Err -> snackbar = r.message
        }
    }

    // Checks a downloaded statement's authenticity.
    fun verifyStatement(code: String, totalIn: String, totalOut: String, nationalId: String,
                        onResult: (StatementVerify) -> Unit) {
        verifyBusy = true
        viewModelScope.launch {
            try {
                onResult(BridgePayApi.statementVerify(code, totalIn, totalOut, nationalId))
            } finally {
                // Runs even if statementVerify throws, so verifyBusy never stays true after a
                // failed check.
                verifyBusy = false
            }
        }
    }
}
