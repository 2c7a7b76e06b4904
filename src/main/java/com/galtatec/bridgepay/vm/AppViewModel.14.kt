package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BoostEvent
import com.galtatec.bridgepay.data.BoostStatus
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.PointsEntry

// This file shows part of the AppViewModel class. It covers the points and boost
// state, and the actions that load the points and boost data and change them.
// Members used here but declared in other parts of the class:
//   fun rs(id: Int, vararg a: Any): String
//   fun setSnackbar(s: String)
//   fun refresh(): Job
//   private fun setPointsStatus(status: PointsStatus)
//   private fun run(errorFallback: String, body: suspend () -> Unit): Job
class AppViewModel(application: Application) : AndroidViewModel(application) {
    var token: String = ""
        private set

    // Exposed as Compose state so the UI recomposes when these change.
    var pointsAccum by mutableStateOf<List<PointsEntry>>(emptyList())
        private set
    var pointsRedeemed by mutableStateOf<List<PointsEntry>>(emptyList())
        private set
    /**
     * Unlike the other state here, this one can be set from outside the class.
     */
    var pointsMode by mutableStateOf("")
    var boostStatus by mutableStateOf<BoostStatus?>(null)
        private set
    var boostEvents by mutableStateOf<List<BoostEvent>>(emptyList())
        private set

    /**
     * Each of the three requests is applied on its own. A failed one leaves its old value in place
     * while the others still update.
     */
    fun loadPoints() = run(rs(R.string.vm_could_not_load_bridgepoints)) {
        val status = BridgePayApi.pointsStatus(token)
        if (status is ApiResult.Ok) setPointsStatus(status.data)
        val a = BridgePayApi.pointsStatement(token, "accumulation")
        if (a is ApiResult.Ok) pointsAccum = a.data
        val r = BridgePayApi.pointsStatement(token, "redemption")
        if (r is ApiResult.Ok) pointsRedeemed = r.data
    }

    /** Returns the points for the given amount, or 0 when the request fails. */
    suspend fun pointsCalc(amount: Double): Int {
        val r = BridgePayApi.pointsCalc(token, amount)
        // The result is cast to Number and truncated toward zero, so 12.9 becomes 12. A failed
        // request also gives 0, the same as a real zero.
        return when (r) {
            is ApiResult.Ok -> (r.data as Number).toInt()
            is ApiResult.Err -> 0
        }
    }

    /**
     * loadPoints() and refresh() each start their own job and are not awaited, so onOk can run
     * before the reload finishes.
     */
    fun pointsRedeem(pin: String, points: Int, onOk: (Double) -> Unit) = run(rs(R.string.vm_redeem_failed)) {
        when (val r = BridgePayApi.pointsRedeem(token, pin, points)) {
            is ApiResult.Ok -> { loadPoints(); refresh(); onOk(r.data) }
            is ApiResult.Err -> setSnackbar(r.message)
        }
    }

    /**
     * Only the points are reloaded here. Unlike redeem and pay, refresh() is not called.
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
            when (val r = BridgePayApi.pointsPay(token, pin, shortCode, points)) {
                is ApiResult.Ok -> { loadPoints(); refresh(); setSnackbar(rs(R.string.vm_points_paid, r.data.second, points)); onOk() }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    /**
     * A failed status or statement request keeps its previous value.
     */
    fun loadBoost() = run(rs(R.string.vm_could_not_load_bridgeboost)) {
        val b = BridgePayApi.boostStatus(token); if (b is ApiResult.Ok) boostStatus = b.data
        val s = BridgePayApi.boostStatement(token); if (s is ApiResult.Ok) boostEvents = s.data
    }

}
