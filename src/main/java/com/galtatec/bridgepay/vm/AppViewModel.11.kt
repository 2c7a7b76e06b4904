package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi

class AppViewModel(application: Application) : AndroidViewModel(application) {

    internal var token: String? = null


    /**
     * The pair's first element is incoming requests and its second is outgoing.
     */
    fun loadRequests() = run(rs(com.galtatec.bridgepay.R.string.vm_could_not_load_requests)) { when (val r = BridgePayApi.requestList(token)) { is ApiResult.Ok -> { setIncoming(r.data.first); setOutgoing(r.data.second) }; is ApiResult.Err -> setSnackbar(r.message) } }
}
