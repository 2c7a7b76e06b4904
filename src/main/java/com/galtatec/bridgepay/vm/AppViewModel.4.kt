package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Chama
import com.galtatec.bridgepay.data.Loan
import com.galtatec.bridgepay.data.LoanProduct
import com.galtatec.bridgepay.data.SecurityPolicy
import com.galtatec.bridgepay.data.Session
import com.galtatec.bridgepay.ui.theme.ThemeMode
import com.galtatec.bridgepay.ui.theme.key
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppViewModel(
    application: Application,
    private val session: Session
) : AndroidViewModel(application) {

    /**
     * This is passed unchanged to every API call here, so it must be set before those calls.
     */
    var token: String = ""

    // ── KYC ──
    var needsKycOnboarding by mutableStateOf(false)
        private set

    // ── Domain state ──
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
    var autoLockSeconds by mutableStateOf(Session.AUTO_LOCK_NEVER)
        private set
    var locked by mutableStateOf(false)

    /** Org security policy (enforces auto-lock + biometric ceiling). */
    var security by mutableStateOf(SecurityPolicy())
        private set

    /** Effective auto-lock window from the org policy; 0 when app lock is off. */
    val relockSeconds: Int
        get() = if (security.appLockEnabled) security.relockSeconds else 0

    /** Biometric quick-unlock is only allowed when the policy permits it. */
    val biometricUnlockAllowed: Boolean get() = security.biometricAllowed

    /** (Re)fetch the org security policy and unlock when the policy no longer
     *  calls for the lock. */
    fun loadSecurityPolicy(coldStart: Boolean = false) = viewModelScope.launch {
        // On any non-Ok result the previous policy and lock state are kept.
        val r = BridgePayApi.securityPolicy(token)
        if (r is ApiResult.Ok) {
            security = r.data
            // On a cold start a lock stays only when both app lock and lock-on-cold-start are on.
            // Otherwise only disabling app lock clears it. Any other policy leaves the lock state
            // unchanged.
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

    // ── Mutating actions ──
    /** Report a wrong / unauthorised transaction for dispute. */
    fun reportTxn(code: String, reason: String, note: String, onOk: () -> Unit) =
        run(rs(R.string.vm_could_not_submit)) {
            val r = BridgePayApi.txnReport(token, code, reason, note)
            if (r is ApiResult.Ok) {
                // The reference is read from a nested "data" object. If either is absent, ref is
                // empty and the plain message is shown.
                val data = (r.data as JSONObject).optJSONObject("data")
                val ref = data?.optString("reference") ?: ""
                setSnackbar(
                    if (ref.isNotBlank()) rs(R.string.vm_dispute_submitted_ref, ref)
                    else rs(R.string.vm_dispute_submitted)
                )
                onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

    /** Reversal request: filed as a transaction report; codes already requested
     *  are remembered locally. */
    var reversalRequested by mutableStateOf(setOf<String>())
        private set
    fun isReversalRequested(code: String) = code in reversalRequested
    fun requestReversal(code: String, reason: String, onOk: () -> Unit) =
        run(rs(R.string.vm_reversal_request_failed)) {
            val r = BridgePayApi.txnReport(
                token, code, reason, "Reversal requested from app"
            )
            if (r is ApiResult.Ok) {
                // A new set is assigned rather than mutated so the state change is observed.
                // Re-adding a code is a no-op, and the set is not persisted here.
                reversalRequested = reversalRequested + code
                onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

    fun selectTheme(mode: ThemeMode) {
        // State changes at once for the UI, while persisting runs asynchronously without being
        // awaited. The same applies to the setters below.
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

    fun unlock() { locked = false }

    /** Re-lock when the org policy enables app lock. */
    fun lock() { if (security.appLockEnabled) locked = true }
}
