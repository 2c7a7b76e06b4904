package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.GlobalCard
import com.galtatec.bridgepay.data.IntlCountry
import com.galtatec.bridgepay.data.IntlQuote

// International transfer, card and top-up operations of AppViewModel.
// Members used here that are declared elsewhere in the class:
//   fun rs(id: Int, vararg args: Any?): String
//   fun setSnackbar(s: String)
//   fun refresh(): Job
//   fun receiptFrom(json: JSONObject, s: String, d: Double, s1: String, s2: String? = null, s3: String? = null)
//   private fun setIntlCountries(list: List<IntlCountry>)
//   private fun setIntlSources(list: List<String>)
//   private fun setIntlPurposes(list: List<String>)
//   private fun setCard(card: GlobalCard)
//   private fun run(errorFallback: String, body: suspend () -> Unit): Job
class AppViewModel(application: Application) : AndroidViewModel(application) {

    /** Session token passed to every API call. */
    private var token: String = ""

    // ----- international card -------------------------------------------------------------------

    fun loadCard() = run(rs(R.string.vm_could_not_load_card)) {
        when (val r = BridgePayApi.cardGet(token)) {
            is ApiResult.Ok -> setCard(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Issues a card, stores it and then calls `onOk`. */
    fun createCard(onOk: () -> Unit = {}) = run(rs(R.string.vm_could_not_create_card)) {
        // onOk runs only after the new card has been stored.
        when (val r = BridgePayApi.cardCreate(token)) {
            is ApiResult.Ok -> { setCard(r.data); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Fetches the full card details with the PIN and hands them to `onOk`. */
    fun revealCard(pin: String, onOk: (GlobalCard) -> Unit) = run(rs(R.string.vm_could_not_reveal_card)) {
        // The revealed card goes only to onOk. Stored card state is not replaced with the full
        // details.
        when (val r = BridgePayApi.cardReveal(token, pin)) {
            is ApiResult.Ok -> onOk(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /** Move money from the wallet onto the card. Refreshes balance + card on success. */
    fun fundCard(pin: String, amount: Double, onOk: () -> Unit) = run(rs(R.string.vm_topup_failed)) {
        // A failed top-up returns before the card re-fetch and refresh, so the success snackbar
        // and onOk only run when funding succeeded.
        when (val r = BridgePayApi.cardFund(token, pin, amount)) {
            is ApiResult.Err -> { setSnackbar(r.message); return@run }
            is ApiResult.Ok -> {}
        }
        (BridgePayApi.cardGet(token) as? ApiResult.Ok)?.let { setCard(it.data) }
        // The returned Job is not joined, so the snackbar and onOk fire without waiting for the
        // balance refresh.
        refresh()
        setSnackbar(rs(R.string.vm_card_topped_up))
        onOk()
    }

    // ----- international (bank-account transfers abroad) --------------------------------------
    var intlMethod: String by mutableStateOf("sepa")
    /**
     * Stays null until a destination is chosen.
     */
    var intlPicked: IntlCountry? by mutableStateOf(null)   // the chosen destination

    /** Loads the destination countries, then the sending currencies and transfer purposes. */
    fun loadIntl() = run(rs(R.string.vm_could_not_load_destinations)) {
        // An error here shows a snackbar but does not stop the config load below.
        when (val r = BridgePayApi.intlCountries(token)) {
            is ApiResult.Ok -> setIntlCountries(r.data)
            is ApiResult.Err -> setSnackbar(r.message)
        }
        // Runs even if the countries call failed. A config error is ignored, so sources and
        // purposes keep their previous lists.
        when (val c = BridgePayApi.intlConfig(token)) {
            is ApiResult.Ok -> { setIntlSources(c.data.first); setIntlPurposes(c.data.second) }
            is ApiResult.Err -> {}
        }
    }

    /** Server-computed quote for sending [amount] to [country]. Null on error. */
    suspend fun quoteIntl(country: String, amount: Double): IntlQuote? =
        when (val r = BridgePayApi.intlQuote(token, country, amount)) { is ApiResult.Ok -> r.data; is ApiResult.Err -> null }

    /** Send money from the wallet to the recipient's bank account abroad; records a receipt on success. */
    fun sendAbroad(
        pin: String, method: String, country: String, recipient: String, amount: Double,
        source: String, purpose: String, onOk: () -> Unit
    ) = run(rs(R.string.vm_transfer_failed)) {
        // On success the receipt uses the requested amount and recipient, not values from the
        // response. Refresh is not awaited before onOk.
        when (val r = BridgePayApi.intlSend(token, pin, method, country, recipient, amount, source, purpose)) {
            is ApiResult.Ok -> { receiptFrom(r.data, "international", amount, recipient); refresh(); onOk() }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

}
