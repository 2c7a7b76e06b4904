/*
 * Logs in with phone number, PIN and device identity, then sends the user either to KYC or into
 * the app. Token and wallet are stored either way. Only a user with basic KYC done gets a saved
 * session, the LOGGED_IN state and a security-policy load, in that order, before onDone runs.
 */
package com.galtatec.bridgepay.vm

import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi

/** Logs in and enters the app. */
internal class LoginTask(
    private val msisdn: String,
    private val pin: String,
    private val model: AppViewModel,
    private val onDone: () -> Unit,
    private val onNeedsKyc: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        when (val r = BridgePayApi.login(msisdn, pin, model.deviceId(), model.deviceName)) {
            is ApiResult.Ok -> {
                model.token = r.data.first
                model.wallet = r.data.second
                // Phone registered but KYC never finished -> send to the KYC flow first
                val w = model.wallet!!
                // The session stays unsaved and authState is left untouched, while the pending
                // fields carry the user's identity into the KYC flow.
                if (!w.kycBasicDone) {
                    model.pendingMsisdn = model.wallet!!.msisdn
                    model.pendingName = model.wallet!!.name
                    onNeedsKyc()
                } else {
                    model.session.save(model.token, model.wallet!!.msisdn, model.wallet!!.name)
                    model.authState = AuthState.LOGGED_IN
                    model.loadSecurityPolicy()
                    onDone()
                }
            }
            is ApiResult.Err -> model.snackbar = r.message
        }
    }
}
