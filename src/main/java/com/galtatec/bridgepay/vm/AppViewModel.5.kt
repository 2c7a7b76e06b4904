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

    fun loadKyc() = run(null) {
        val r = BridgePayApi.kycStatus(token)
        if (r is ApiResult.Ok) setKyc(r.data)
    }
    // Load the KYC form schema.
    fun loadKycSchema() = run(null) {
        val r = BridgePayApi.kycSchema(token)
        if (r is ApiResult.Ok) setKycSchema(r.data)
    }
    /**
     * Send the [fields] for the chosen [targetTier], submitting them when [submit] is true,
     * refresh the schema + status, then run [onOk].
     */
    fun submitKyc(fields: Map<String, String>, targetTier: String, submit: Boolean, onOk: () -> Unit) = run(rs(R.string.vm_could_not_save_details)) {
        val r = BridgePayApi.kycSubmit(token, fields, targetTier, submit)
        if (r is ApiResult.Ok) {
            // optInt gives 0 when the key is absent, so a missing id falls to 0.
            val id = (r.data as JSONObject).optJSONObject("data")?.optInt("application_id") ?: 0
            // A zero id keeps the earlier application id rather than clearing it.
            if (id > 0) setKycAppId(id)   // anchor subsequent uploads to this application
            loadKyc(); loadKycSchema(); onOk()
        } else if (r is ApiResult.Err) setSnackbar(r.message)
    }
    /**
     * Upload ONE document against the current application. On success remember the
     * file as an in-memory preview thumbnail, refresh, then run [onOk].
     * Failure shows the error message.
     */
    fun uploadKycDoc(docType: String, fileB64: String, onOk: () -> Unit) =
        run(rs(R.string.vm_upload_failed)) {
            val r = BridgePayApi.kycUpload(token, docType, fileB64, applicationId = kycAppId)
            if (r is ApiResult.Ok) {
                // Keyed by docType, so uploading the same type again replaces its preview.
                kycDocThumbs[docType] = fileB64   // in-memory thumbnail only
                loadKyc(); loadKycSchema(); onOk()
            } else if (r is ApiResult.Err) setSnackbar(r.message)
        }

    fun loadChamas() = run(null) {
        val r = BridgePayApi.chamaList(token)
        if (r is ApiResult.Ok) setChamas(r.data)
    }
    fun loadChama(id: Int) = run(null) {
        val r = BridgePayApi.chamaGet(token, id)
        if (r is ApiResult.Ok) setCurrentChama(r.data)
    }

}
