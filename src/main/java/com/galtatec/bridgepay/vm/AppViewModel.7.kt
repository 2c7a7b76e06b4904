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

    fun register(msisdn: String, name: String, onOtp: (String?) -> Unit, onExists: () -> Unit): Job =
        run(rs(R.string.vm_could_not_start_registration)) {
            // Stored before the request, so resendOtp and setPin reuse this number even when the
            // call fails.
            pendingMsisdn = msisdn
            pendingName = name
            when (val r = BridgePayApi.register(msisdn, name)) {
                is ApiResult.Ok -> {
                    // optString yields "" for a missing field, so a blank value becomes null and
                    // onOtp receives null when no code comes back.
                    debugOtp = r.data.optString("debug_otp").ifBlank { null }
                    onOtp(debugOtp)
                }
                is ApiResult.Err -> {
                    // A 409 or an "already" message means the number is registered
                    if (r.status == 409 || r.message.contains("already", ignoreCase = true)) {
                        setSnackbar(rs(R.string.vm_number_already_registered))
                        onExists()
                    } else {
                        setSnackbar(r.message)
                    }
                }
            }
        }

    fun resendOtp(purpose: String, onOtp: (String?) -> Unit): Job =
        run(rs(R.string.vm_could_not_send_code)) {
            when (val r = BridgePayApi.requestOtp(pendingMsisdn, purpose)) {
                is ApiResult.Ok -> {
                    debugOtp = r.data.optString("debug_otp").ifBlank { null }
                    onOtp(debugOtp)
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun setPin(otp: String, pin: String, onIdentity: () -> Unit): Job =
        run(rs(R.string.vm_could_not_set_pin)) {
            when (val r = BridgePayApi.setPin(pendingMsisdn, otp, pin, deviceId(), deviceName)) {
                is ApiResult.Ok -> {
                    // The session is not saved and authState stays unchanged here. Both happen
                    // only after submitBasicKyc succeeds.
                    token = r.data.first
                    wallet = r.data.second
                    onIdentity()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun submitBasicKyc(idType: String, idNumber: String, dob: String?, gender: String?, onDone: () -> Unit): Job =
        run(rs(R.string.vm_could_not_save_your_details)) {
            // A blank name is sent as null.
            when (val r = BridgePayApi.kycBasic(token, idType, idNumber, dob, gender, pendingName.ifBlank { null })) {
                is ApiResult.Ok -> {
                    wallet = r.data
                    session.save(token, wallet!!.msisdn, wallet!!.name)
                    // Only this path sets the flag. login leaves it as is, and finishKycOnboarding
                    // clears it.
                    needsKycOnboarding = true
                    authState = AuthState.LOGGED_IN
                    onDone()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun finishKycOnboarding() {
        needsKycOnboarding = false
    }

    fun login(msisdn: String, pin: String, onDone: () -> Unit, onNeedsKyc: () -> Unit = {}): Job =
        run(rs(R.string.vm_login_failed)) {
            when (val r = BridgePayApi.login(msisdn, pin, deviceId(), deviceName)) {
                is ApiResult.Ok -> {
                    token = r.data.first
                    wallet = r.data.second
                    session.save(token, wallet!!.msisdn, wallet!!.name)
                    authState = AuthState.LOGGED_IN
                    onDone()
                }
                is ApiResult.Err -> setSnackbar(r.message)
            }
        }

    fun loadPromos(): Job =
        run(null) {
            BridgePayApi.promos("home_hero").let { if (it is ApiResult.Ok) promos = it.data }
        }

}
