package com.galtatec.bridgepay.vm

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Session
import kotlinx.coroutines.Job

/**
 * Drives registration, PIN setup, basic KYC and login. The number and name entered at register are
 * carried to later steps through pendingMsisdn and pendingName.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    internal val session = Session(application.applicationContext)
    /**
     * Empty until setPin or login succeeds. kycBasic, balance and chargesPending send it as is.
     */
    internal var token: String = ""
    internal val deviceName: String = Build.MODEL


    fun loadPromos(): Job =
        run(null) {
            BridgePayApi.promos("home_hero").let { if (it is ApiResult.Ok) promos = it.data }
        }

}
