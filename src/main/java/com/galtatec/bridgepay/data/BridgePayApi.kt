package com.galtatec.bridgepay.data

import com.galtatec.bridgepay.ui.AppLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * HTTP/JSON client of the wallet server. Every reply is an envelope: `{"ok": true, "data": …}`,
 * or `{"ok": false, "message": …}` with an HTTP error status. Calls carry the session token as a
 * bearer token and return [ApiResult]; a network failure is an Err with status 0.
 */
object BridgePayApi {
    /** The one server setting: the system property `bridgepay.api`, else the production host. */
    val baseUrl: String get() = System.getProperty("bridgepay.api") ?: "https://wallet.example/api/pay/v1"

    private suspend fun call(method: String, path: String, token: String?, body: JSONObject?): ApiResult<JSONObject> =
        withContext(Dispatchers.IO) {
            try {
                val c = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                c.requestMethod = method
                c.connectTimeout = 15_000; c.readTimeout = 30_000
                c.setRequestProperty("Accept", "application/json")
                if (!token.isNullOrBlank()) c.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    c.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val status = c.responseCode
                val text = (if (status in 200..299) c.inputStream else c.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                val env = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
                if (status in 200..299 && env.optBoolean("ok", true)) ApiResult.Ok(env)
                else ApiResult.Err(jStr(env, "message", "Request failed ($status)"), status)
            } catch (e: java.io.IOException) {
                ApiResult.Err("Network error: could not reach the wallet server", 0)
            }
        }

    private fun q(vararg p: Pair<String, Any?>): String =
        p.filter { it.second != null }.joinToString("&", "?") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }

    private fun body(vararg p: Pair<String, Any?>): JSONObject =
        JSONObject().apply { p.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }

    private suspend fun get(path: String, token: String? = null) = call("GET", path, token, null)
    private suspend fun post(path: String, token: String?, vararg p: Pair<String, Any?>) = call("POST", path, token, body(*p))

    private fun <T> ApiResult<JSONObject>.map(f: (JSONObject) -> T): ApiResult<T> = when (this) {
        is ApiResult.Ok -> ApiResult.Ok(f(data))
        is ApiResult.Err -> this
    }
    private fun <T> ApiResult<JSONObject>.obj(f: (JSONObject) -> T): ApiResult<T> = map { f(it.optJSONObject("data") ?: JSONObject()) }
    private fun <T> ApiResult<JSONObject>.list(f: (JSONObject) -> T): ApiResult<List<T>> =
        map { env -> (env.optJSONArray("data") ?: JSONArray()).let { a -> List(a.length()) { f(a.getJSONObject(it)) } } }

    // ── Config, content, i18n ──
    suspend fun config(): ApiResult<BrandConfig> = get("/config").obj(BrandConfig::from)

    suspend fun onboarding(lang: String): ApiResult<List<OnboardingSlide>> = get("/content/onboarding" + q("lang" to lang)).list {
        OnboardingSlide(it.optInt("id"), jStr(it, "image_url"), jStr(it, "title"), jStr(it, "subtitle"),
            jStr(it, "transition", "float"), it.optInt("duration_sec", 5), jStr(it, "accent"), jStr(it, "cta_text"),
            jStr(it, "redirect_type", "none"), jStr(it, "redirect_payload"))
    }

    suspend fun i18n(lang: String, version: String): ApiResult<I18nPayload> = get("/i18n/$lang" + q("version" to version)).obj {
        val s = it.optJSONObject("strings") ?: JSONObject()
        I18nPayload(jStr(it, "version"), s.keys().asSequence().associateWith { k -> s.getString(k) }, it.optBoolean("not_modified"))
    }

    suspend fun languages(): ApiResult<List<AppLanguage>> = get("/i18n/languages").list {
        AppLanguage(jStr(it, "tag"), jStr(it, "native"), jStr(it, "english"), it.optBoolean("rtl"), false)
    }

    // ── Sign-up and sign-in ──
    private fun session(env: JSONObject): Pair<String, WalletInfo> = env.getJSONObject("data").let {
        jStr(it, "token") to WalletInfo.from(it.getJSONObject("wallet"))
    }

    /** Starts sign-up; the envelope carries `debug_otp` when the server runs in test mode. */
    suspend fun register(msisdn: String, name: String) = post("/auth/register", null, "msisdn" to msisdn, "name" to name)

    suspend fun requestOtp(msisdn: String, purpose: String) = post("/auth/otp", null, "msisdn" to msisdn, "purpose" to purpose)

    suspend fun setPin(msisdn: String, otp: String, pin: String, deviceId: String, deviceName: String): ApiResult<Pair<String, WalletInfo>> =
        post("/auth/set-pin", null, "msisdn" to msisdn, "otp" to otp, "pin" to pin, "device_id" to deviceId,
            "device_name" to deviceName).map(::session)

    suspend fun login(msisdn: String, pin: String, deviceId: String, deviceName: String): ApiResult<Pair<String, WalletInfo>> =
        post("/auth/login", null, "msisdn" to msisdn, "pin" to pin, "device_id" to deviceId, "device_name" to deviceName).map(::session)

    suspend fun kycBasic(token: String, idType: String, idNumber: String, dob: String?, gender: String?, name: String?): ApiResult<WalletInfo> =
        post("/kyc/basic", token, "id_type" to idType, "id_number" to idNumber, "dob" to dob, "gender" to gender, "name" to name)
            .obj(WalletInfo::from)

    suspend fun demoAccounts(): ApiResult<List<DemoAccount>> = get("/auth/demo-accounts").list {
        DemoAccount(jStr(it, "name"), jStr(it, "msisdn"), jStr(it, "avatar"), jStr(it, "town"), jStr(it, "kyc_tier"),
            it.optDouble("balance", 0.0), jStr(it, "pin"))
    }

    // ── KYC ──
    suspend fun kycStatus(token: String): ApiResult<KycStatus> = get("/kyc/status", token).obj(KycStatus::from)

    suspend fun kycSchema(token: String): ApiResult<KycSchema> = get("/kyc/schema", token).obj(KycSchema::from)

    /** Saves the fields (a draft unless [submit]); the envelope's data carries `application_id`. */
    suspend fun kycSubmit(token: String, fields: Map<String, String>, targetTier: String, submit: Boolean) =
        post("/kyc/submit", token, "fields" to JSONObject(fields), "target_tier" to targetTier, "submit" to submit)

    suspend fun kycUpload(token: String, docType: String, fileB64: String, applicationId: Int?) =
        post("/kyc/upload", token, "doc_type" to docType, "file_b64" to fileB64, "application_id" to applicationId)

    // ── Quick actions ──
    private fun keys(env: JSONObject): List<String> = env.optJSONArray("data").let { a -> List(a?.length() ?: 0) { a!!.getString(it) } }

    suspend fun quickActionsGet(token: String): ApiResult<List<String>> = get("/quick-actions", token).map(::keys)

    suspend fun quickActionsSet(token: String, keys: List<String>): ApiResult<List<String>> =
        post("/quick-actions", token, "keys" to JSONArray(keys)).map(::keys)

    // ── Wallet, security, charges ──
    suspend fun balance(token: String): ApiResult<WalletInfo> = get("/wallet/balance", token).obj(WalletInfo::from)

    suspend fun history(token: String): ApiResult<List<TxnInfo>> = get("/wallet/history", token).list(TxnInfo::from)

    suspend fun securityPolicy(token: String): ApiResult<SecurityPolicy> = get("/security/policy", token).obj(SecurityPolicy::from)

    suspend fun appUnlock(token: String, pin: String) = post("/security/unlock", token, "pin" to pin)

    suspend fun chargesPending(token: String): ApiResult<List<PendingCharge>> = get("/charges/pending", token).list {
        PendingCharge(jStr(it, "ref"), it.optDouble("amount", 0.0), jStr(it, "reference"), jStr(it, "merchant"))
    }

    suspend fun authoriseCharge(token: String, ref: String, pin: String) = post("/charges/authorise", token, "ref" to ref, "pin" to pin)

    suspend fun declineCharge(token: String, ref: String) = post("/charges/decline", token, "ref" to ref)

    // ── Shared by the payment features ──
    /** The fee the tariff charges for a [type] (send, withdraw, paybill, buygoods, airtime …) of [amount]. */
    suspend fun quote(token: String, type: String, amount: Double): ApiResult<Double> =
        get("/tariff/quote" + q("type" to type, "amount" to amount), token).obj { it.optDouble("fee", 0.0) }

    /** The registered name behind [value] (a phone number, till or paybill), "" when none or on failure. */
    suspend fun lookup(token: String, kind: String, value: String): String =
        (get("/lookup" + q("kind" to kind, "value" to value), token).obj { jStr(it, "name") } as? ApiResult.Ok)?.data ?: ""

    // ── Home hub: mini-apps, notifications, search, promotions, discover, Bria (issue 4) ──
    /** The promos shown at [placement] (e.g. "home_hero"); no session needed. */
    suspend fun promos(placement: String): ApiResult<List<Promo>> = get("/promos" + q("placement" to placement)).list(Promo::from)

    suspend fun promoDetail(id: Int): ApiResult<PromoDetail> = get("/promos/$id").obj(PromoDetail::from)

    /** The account's notifications and how many are unread. */
    suspend fun notifications(token: String): ApiResult<Pair<List<NotificationItem>, Int>> =
        get("/notifications", token).obj { o ->
            val a = o.optJSONArray("items") ?: JSONArray()
            List(a.length()) { NotificationItem.from(a.getJSONObject(it)) } to o.optInt("unread")
        }

    /** The unread count, 0 when it can't be had. */
    suspend fun notificationsUnread(token: String): Int =
        (get("/notifications/unread", token).obj { it.optInt("unread") } as? ApiResult.Ok)?.data ?: 0

    suspend fun notificationsReadAll(token: String) = post("/notifications/read-all", token)

    /** Service categories with the services (pay bill numbers) under each. */
    suspend fun servicesCatalog(token: String): ApiResult<List<ServiceCategory>> =
        get("/services/catalog", token).list(ServiceCategory::from)

    suspend fun briaIntro(token: String): ApiResult<BriaIntro> = get("/bria/intro", token).obj(BriaIntro::from)

    suspend fun briaAsk(token: String, question: String): ApiResult<BriaAnswer> =
        post("/bria/ask", token, "question" to question).obj(BriaAnswer::from)


    // ── Send and pay: send, send to many, withdraw, Lipa, airtime, favourites, success, receipt, reversal (issue 5) ──

    // ── Bills and services: bill manager, service payment, bundles, internet, standing orders, cost calculator (issue 6) ──

    // ── Requests, QR, history and statements (issue 7) ──

    // ── Grow, Boost and points (issue 8) ──

    // ── Loans and chama (issue 9) ──

    // ── Invest and auto-invest (issue 10) ──

    // ── Trade (issue 11) ──
    suspend fun tradeStatus(token: String): ApiResult<TradeStatus> = get("/trade/status", token).obj(TradeStatus::from)

    suspend fun tradeWatchlist(token: String): ApiResult<List<Security>> = get("/trade/watchlist", token).list(Security::from)

    /** Adds ([action] "add") or removes ("remove") a security from the watchlist; returns the new watchlist. */
    suspend fun tradeWatchlist(token: String, action: String, securityId: Int): ApiResult<List<Security>> =
        post("/trade/watchlist", token, "action" to action, "security_id" to securityId).list(Security::from)

    suspend fun tradePortfolio(token: String): ApiResult<TradePortfolio> = get("/trade/portfolio", token).obj(TradePortfolio::from)

    suspend fun tradeEvents(token: String): ApiResult<List<MarketEvent>> = get("/trade/events", token).list(MarketEvent::from)

    /** Securities under [filter] (all, gainers, losers, volumes, turnover) whose ticker or name holds [search]. */
    suspend fun tradeSecurities(token: String, filter: String, search: String): ApiResult<List<Security>> =
        get("/trade/securities" + q("filter" to filter, "search" to search), token).list(Security::from)

    suspend fun tradeOptin(token: String, sourceOfFunds: String, occupation: String, acceptRisk: Boolean) =
        post("/trade/optin", token, "source_of_funds" to sourceOfFunds, "occupation" to occupation, "accept_risk" to acceptRisk)

    suspend fun tradeOptout(token: String) = post("/trade/optout", token)

    suspend fun tradeOrder(token: String, pin: String, securityId: Int, side: String, quantity: Int): ApiResult<TradeOrder> =
        post("/trade/orders", token, "pin" to pin, "security_id" to securityId, "side" to side, "quantity" to quantity).obj(TradeOrder::from)


    // ── Insurance (issue 12) ──

    // ── International: send abroad, global card, PayPal, Western Union (issue 13) ──

    // ── KYC, profile and settings (issue 14) ──
}
