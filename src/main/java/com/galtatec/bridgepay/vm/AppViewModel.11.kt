package com.galtatec.bridgepay.vm

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.InsuranceClaim
import com.galtatec.bridgepay.data.InsuranceFaq
import com.galtatec.bridgepay.data.InsuranceHospital
import com.galtatec.bridgepay.data.InsurancePolicy
import com.galtatec.bridgepay.data.InsuranceProduct
import org.json.JSONObject

class AppViewModel(application: Application) : AndroidViewModel(application) {

    internal var token: String? = null


    // Insurance
    private var insPoliciesState = mutableStateOf(emptyList<InsurancePolicy>())
    /**
     * Compose state backs each list so that readers recompose, and only this class can replace
     * them.
     */
    var insPolicies: List<InsurancePolicy>
        get() = insPoliciesState.value
        private set(value) { insPoliciesState.value = value }
    private var insClaimsState = mutableStateOf(emptyList<InsuranceClaim>())
    var insClaims: List<InsuranceClaim>
        get() = insClaimsState.value
        private set(value) { insClaimsState.value = value }
    private var insHospitalsState = mutableStateOf(emptyList<InsuranceHospital>())
    var insHospitals: List<InsuranceHospital>
        get() = insHospitalsState.value
        private set(value) { insHospitalsState.value = value }
    private var insFaqState = mutableStateOf(emptyList<InsuranceFaq>())
    var insFaq: List<InsuranceFaq>
        get() = insFaqState.value
        private set(value) { insFaqState.value = value }
    private var selectedInsProductState = mutableStateOf<InsuranceProduct?>(null)
    var selectedInsProduct: InsuranceProduct?
        get() = selectedInsProductState.value
        set(value) { selectedInsProductState.value = value }
    /**
     * Stored as Any but read through Number, so any numeric value reads back as an Int; a
     * non-numeric value would throw ClassCastException on read.
     */
    private var selectedPolicyIdState = mutableStateOf<Any>(0)
    var selectedPolicyId: Int
        get() = (selectedPolicyIdState.value as Number).toInt()
        set(value) { selectedPolicyIdState.value = value }

    /**
     * Products then policies; an Err from either leaves that list as it was, and a failed product
     * call does not stop the policy call.
     */
    fun loadInsurance() = run(rs(com.galtatec.bridgepay.R.string.vm_could_not_load_insurance)) {
        BridgePayApi.insuranceProducts(token).let { if (it is ApiResult.Ok) setInsProducts(it.data) }
        BridgePayApi.insurancePolicies(token).let { if (it is ApiResult.Ok) insPolicies = it.data }
    }
    /**
     * Passes null instead of a message, and an Err keeps the previous claims without telling the
     * user.
     */
    fun loadInsClaims() = run(null) { when (val r = BridgePayApi.insuranceClaims(token)) { is ApiResult.Ok -> insClaims = r.data; is ApiResult.Err -> {} } }
    fun loadInsHospitals(q: String = "") = run(null) { when (val r = BridgePayApi.insuranceHospitals(token, q)) { is ApiResult.Ok -> insHospitals = r.data; is ApiResult.Err -> {} } }
    fun loadInsFaq() = run(null) { when (val r = BridgePayApi.insuranceFaq(token)) { is ApiResult.Ok -> insFaq = r.data; is ApiResult.Err -> {} } }
    /**
     * On success this reloads products and policies, shows the snackbar, then calls onOk.
     */
    fun buyInsurance(pin: String, code: String, benName: String, benPhone: String, onOk: () -> Unit) =
        run(rs(com.galtatec.bridgepay.R.string.vm_could_not_buy_cover)) { afterMutation(BridgePayApi.insuranceBuy(token, pin, code, benName, benPhone)) { loadInsurance(); setSnackbar(rs(com.galtatec.bridgepay.R.string.vm_cover_activated)); onOk() } }
    fun payInsPremium(pin: String, policyId: Int, onOk: () -> Unit) =
        run(rs(com.galtatec.bridgepay.R.string.vm_premium_payment_failed)) { afterMutation(BridgePayApi.insurancePayPremium(token, pin, policyId)) { loadInsurance(); setSnackbar(rs(com.galtatec.bridgepay.R.string.vm_premium_paid)); onOk() } }
    /**
     * Unlike the loaders, an Err here shows the server's message, and success reloads only claims.
     */
    fun fileInsClaim(body: JSONObject, onOk: () -> Unit) =
        run(rs(com.galtatec.bridgepay.R.string.vm_could_not_file_claim)) {
            when (val r = BridgePayApi.insuranceClaimFile(token, body)) { is ApiResult.Ok -> { loadInsClaims(); setSnackbar(rs(com.galtatec.bridgepay.R.string.vm_claim_submitted)); onOk() }; is ApiResult.Err -> setSnackbar(r.message) } }
    /**
     * The pair's first element is incoming requests and its second is outgoing.
     */
    fun loadRequests() = run(rs(com.galtatec.bridgepay.R.string.vm_could_not_load_requests)) { when (val r = BridgePayApi.requestList(token)) { is ApiResult.Ok -> { setIncoming(r.data.first); setOutgoing(r.data.second) }; is ApiResult.Err -> setSnackbar(r.message) } }
}
