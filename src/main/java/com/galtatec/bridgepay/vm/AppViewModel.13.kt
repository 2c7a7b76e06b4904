package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.PointsStatus
import kotlinx.coroutines.Job

/**
 * Each public property is backed by a mutableStateOf, so Compose readers recompose when it
 * changes.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private var token: String = ""

    // ── Rewards / Points ─────────────────────────────────────────────────────
    private val pointsStatusState = mutableStateOf<PointsStatus?>(null)
    var pointsStatus: PointsStatus?
        get() = pointsStatusState.value
        private set(v) { pointsStatusState.value = v }
}
