package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Session
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val session = Session(application)

    var token: String = ""
        private set

    fun loadChamas() = run(null) {
        val r = BridgePayApi.chamaList(token)
        if (r is ApiResult.Ok) setChamas(r.data)
    }
    fun loadChama(id: Int) = run(null) {
        val r = BridgePayApi.chamaGet(token, id)
        if (r is ApiResult.Ok) setCurrentChama(r.data)
    }

}
