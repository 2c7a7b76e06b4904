package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.Job

/** One place that owns the session, the data each screen needs, and the actions. */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    // ── Standing orders ─────────────────────────────────────────────────

    fun loadRatiba(): Job =
        run(rs(R.string.vm_could_not_load_standing_orders)) {
            when (val r = BridgePayApi.ratibaList(token)) {
                is ApiResult.Ok -> setStandingOrders(r.data as List<StandingOrder>)
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }
}
