package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.InternetCategory
import com.galtatec.bridgepay.data.InternetPlan
import kotlinx.coroutines.Job

/**
 * Each public property is backed by a mutableStateOf, so Compose readers recompose when it
 * changes.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private var token: String = ""

    // ── Internet subscription ────────────────────────────────────────────────
    private val internetCategoriesState = mutableStateOf<List<InternetCategory>>(emptyList())
    private val internetFilterState = mutableStateOf<String?>("")
    private val selectedInternetPlanState = mutableStateOf<InternetPlan?>(null)

    var internetCategories: List<InternetCategory>
        get() = internetCategoriesState.value
        private set(v) { internetCategoriesState.value = v }

    var internetFilter: String?
        get() = internetFilterState.value
        set(v) { internetFilterState.value = v }

    var selectedInternetPlan: InternetPlan?
        get() = selectedInternetPlanState.value
        set(v) { selectedInternetPlanState.value = v }

    fun loadInternet() = run(rs(R.string.vm_could_not_load_internet_plans)) {
        BridgePayApi.internetCatalog(token).let { if (it is ApiResult.Ok) internetCategories = it.data }
    }

    fun subscribeInternet(pin: String, planId: Int, account: String, onOk: () -> Unit) = run(rs(R.string.vm_subscription_failed)) {
        handleTxn(BridgePayApi.internetSubscribe(token, pin, planId, account), onOk)
    }
}
