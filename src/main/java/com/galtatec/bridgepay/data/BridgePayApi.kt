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

    /**
     * Runs on the IO dispatcher and never yields Ok for a non-2xx status. Only IOException becomes
     * an Err with status 0. That includes timeouts and a malformed base URL, since both subclass
     * IOException. Any other exception reaches the caller.
     */
    private suspend fun call(method: String, path: String, token: String?, body: JSONObject?): ApiResult<JSONObject> =
        withContext(Dispatchers.IO) {
            try {
                // Every path starts with "/", so a trailing slash on the base is dropped: "…/v1/"
                // + "/config" gives "…/v1/config".
                val c = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                c.requestMethod = method
                // Milliseconds: 15 s to connect, 30 s between reads. Either timeout throws and
                // ends up as the status-0 error.
                c.connectTimeout = 15_000; c.readTimeout = 30_000
                c.setRequestProperty("Accept", "application/json")
                // A null or blank token sends no Authorization header; the public endpoints are
                // called that way.
                if (!token.isNullOrBlank()) c.setRequestProperty("Authorization", "Bearer $token")
                // GETs pass no body, so output is enabled only for requests that write one.
                if (body != null) {
                    c.doOutput = true
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // String.toByteArray() encodes as UTF-8, matching the charset declared above.
                    c.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                // Reading the status sends the request; a connection failure throws here.
                val status = c.responseCode
                // Error bodies come from errorStream, which can be null; a missing body reads as
                // "".
                val text = (if (status in 200..299) c.inputStream else c.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: ""
                // An empty or non-JSON body, such as an HTML error page, becomes an empty
                // envelope, so the fallback message below applies.
                val env = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
                // A 2xx reply without an ok field counts as success. A 2xx with ok false becomes
                // an Err carrying that 2xx status. Ok holds the whole envelope, not only data. On
                // failure the server's message wins, else e.g. "Request failed (502)".
                if (status in 200..299 && env.optBoolean("ok", true)) ApiResult.Ok(env)
                else ApiResult.Err(jStr(env, "message", "Request failed ($status)"), status)
            } catch (e: java.io.IOException) {
                ApiResult.Err("Network error: could not reach the wallet server", 0)
            }
        }

    /**
     * Drops pairs whose value is null and URL-encodes each value's toString(); keys are not
     * encoded. For example, q("type" to "send", "amount" to 150.0) gives
     * "?type=send&amount=150.0". With every value null the result is a bare "?".
     */
    private fun q(vararg p: Pair<String, Any?>): String =
        p.filter { it.second != null }.joinToString("&", "?") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }

    /**
     * Unlike q, a null value is kept and sent as JSON null. No pairs gives an empty object, so a
     * POST without fields still sends {}.
     */
    private fun body(vararg p: Pair<String, Any?>): JSONObject =
        JSONObject().apply { p.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }

    /**
     * GETs never carry a body; the token defaults to none for public endpoints.
     */
    private suspend fun get(path: String, token: String? = null) = call("GET", path, token, null)
    private suspend fun post(path: String, token: String?, vararg p: Pair<String, Any?>) = call("POST", path, token, body(*p))

    /**
     * Only an Ok is transformed; an Err passes through with its message and status. An exception
     * thrown by f is not caught.
     */
    private fun <T> ApiResult<JSONObject>.map(f: (JSONObject) -> T): ApiResult<T> = when (this) {
        is ApiResult.Ok -> ApiResult.Ok(f(data))
        is ApiResult.Err -> this
    }
    /**
     * Reads the envelope's data object. When it is missing or not an object, f sees an empty
     * object and every field takes its default.
     */
    private fun <T> ApiResult<JSONObject>.obj(f: (JSONObject) -> T): ApiResult<T> = map { f(it.optJSONObject("data") ?: JSONObject()) }
    /**
     * Reads data as an array of objects in server order. A missing array gives an empty list,
     * while an element that is not an object throws JSONException.
     */
    private fun <T> ApiResult<JSONObject>.list(f: (JSONObject) -> T): ApiResult<List<T>> =
        map { env -> (env.optJSONArray("data") ?: JSONArray()).let { a -> List(a.length()) { f(a.getJSONObject(it)) } } }

    // ── Config, content, i18n ──
    suspend fun config(): ApiResult<BrandConfig> = get("/config").obj(BrandConfig::from)

    /**
     * Absent fields default to transition "float", 5 seconds on screen and redirect "none".
     */
    suspend fun onboarding(lang: String): ApiResult<List<OnboardingSlide>> = get("/content/onboarding" + q("lang" to lang)).list {
        OnboardingSlide(it.optInt("id"), jStr(it, "image_url"), jStr(it, "title"), jStr(it, "subtitle"),
            jStr(it, "transition", "float"), it.optInt("duration_sec", 5), jStr(it, "accent"), jStr(it, "cta_text"),
            jStr(it, "redirect_type", "none"), jStr(it, "redirect_payload"))
    }

    /**
     * The cached version goes in the query so the server can set not_modified. A missing strings
     * object gives an empty map.
     */
    suspend fun i18n(lang: String, version: String): ApiResult<I18nPayload> = get("/i18n/$lang" + q("version" to version)).obj {
        val s = it.optJSONObject("strings") ?: JSONObject()
        I18nPayload(jStr(it, "version"), s.keys().asSequence().associateWith { k -> s.getString(k) }, it.optBoolean("not_modified"))
    }

    suspend fun languages(): ApiResult<List<AppLanguage>> = get("/i18n/languages").list {
        // rtl is false when absent; the last argument is always false here.
        AppLanguage(jStr(it, "tag"), jStr(it, "native"), jStr(it, "english"), it.optBoolean("rtl"), false)
    }

    // ── Sign-up and sign-in ──
    private fun session(env: JSONObject): Pair<String, WalletInfo> = env.getJSONObject("data").let {
        // Unlike obj, data and wallet are read strictly: a success reply missing either throws
        // JSONException to the caller.
        jStr(it, "token") to WalletInfo.from(it.getJSONObject("wallet"))
    }

    /** Starts sign-up; the envelope carries `debug_otp` when the server runs in test mode. */
    suspend fun register(msisdn: String, name: String) = post("/auth/register", null, "msisdn" to msisdn, "name" to name)

    /**
     * No session is needed; the raw envelope is returned.
     */
    suspend fun requestOtp(msisdn: String, purpose: String) = post("/auth/otp", null, "msisdn" to msisdn, "purpose" to purpose)

    /**
     * On success the result is the session token paired with the wallet, read by session.
     */
    suspend fun setPin(msisdn: String, otp: String, pin: String, deviceId: String, deviceName: String): ApiResult<Pair<String, WalletInfo>> =
        post("/auth/set-pin", null, "msisdn" to msisdn, "otp" to otp, "pin" to pin, "device_id" to deviceId,
            "device_name" to deviceName).map(::session)

    /**
     * Sends the device's id and name with the PIN; the result has the same shape as setPin's.
     */
    suspend fun login(msisdn: String, pin: String, deviceId: String, deviceName: String): ApiResult<Pair<String, WalletInfo>> =
        post("/auth/login", null, "msisdn" to msisdn, "pin" to pin, "device_id" to deviceId, "device_name" to deviceName).map(::session)

    /**
     * A null dob, gender or name is sent as JSON null rather than left out of the body.
     */
    suspend fun kycBasic(token: String, idType: String, idNumber: String, dob: String?, gender: String?, name: String?): ApiResult<WalletInfo> =
        post("/kyc/basic", token, "id_type" to idType, "id_number" to idNumber, "dob" to dob, "gender" to gender, "name" to name)
            .obj(WalletInfo::from)

    /**
     * Public: no token is sent. Absent balances read as 0.0.
     */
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

    /**
     * The file travels base64-encoded inside the JSON body; a null applicationId is sent as JSON
     * null.
     */
    suspend fun kycUpload(token: String, docType: String, fileB64: String, applicationId: Int?) =
        post("/kyc/upload", token, "doc_type" to docType, "file_b64" to fileB64, "application_id" to applicationId)

    // ── Quick actions ──
    private fun keys(env: JSONObject): List<String> = env.optJSONArray("data").let { a -> List(a?.length() ?: 0) { a!!.getString(it) } }

    /**
     * data is an array of strings; a missing array gives an empty list.
     */
    suspend fun quickActionsGet(token: String): ApiResult<List<String>> = get("/quick-actions", token).map(::keys)

    /**
     * Keys are sent in list order; the result is the list as the server returns it after saving.
     */
    suspend fun quickActionsSet(token: String, keys: List<String>): ApiResult<List<String>> =
        post("/quick-actions", token, "keys" to JSONArray(keys)).map(::keys)

    // ── Wallet, security, charges ──
    suspend fun balance(token: String): ApiResult<WalletInfo> = get("/wallet/balance", token).obj(WalletInfo::from)

    suspend fun history(token: String): ApiResult<List<TxnInfo>> = get("/wallet/history", token).list(TxnInfo::from)

    suspend fun securityPolicy(token: String): ApiResult<SecurityPolicy> = get("/security/policy", token).obj(SecurityPolicy::from)

    /**
     * Returns the raw envelope; success is read from Ok or Err alone.
     */
    suspend fun appUnlock(token: String, pin: String) = post("/security/unlock", token, "pin" to pin)

    /**
     * ref and reference are separate fields; an absent amount reads as 0.0.
     */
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

    // ── Home hub: mini-apps, notifications, search, promotions, discover, Bria ──
    /** The promos shown at [placement] (e.g. "home_hero"); no session needed. */
    suspend fun promos(placement: String): ApiResult<List<Promo>> = get("/promos" + q("placement" to placement)).list(Promo::from)

    /**
     * Public: no token is sent; the id goes into the path.
     */
    suspend fun promoDetail(id: Int): ApiResult<PromoDetail> = get("/promos/$id").obj(PromoDetail::from)

    /** The account's notifications and how many are unread. */
    suspend fun notifications(token: String): ApiResult<Pair<List<NotificationItem>, Int>> =
        get("/notifications", token).obj { o ->
            val a = o.optJSONArray("items") ?: JSONArray()
            // Missing items give an empty list; a missing unread count reads as 0.
            List(a.length()) { NotificationItem.from(a.getJSONObject(it)) } to o.optInt("unread")
        }

    /** The unread count, 0 when it can't be had. */
    suspend fun notificationsUnread(token: String): Int =
        (get("/notifications/unread", token).obj { it.optInt("unread") } as? ApiResult.Ok)?.data ?: 0

    /**
     * Sends an empty JSON object as the body.
     */
    suspend fun notificationsReadAll(token: String) = post("/notifications/read-all", token)

    /** Service categories with the services (pay bill numbers) under each. */
    suspend fun servicesCatalog(token: String): ApiResult<List<ServiceCategory>> =
        get("/services/catalog", token).list(ServiceCategory::from)

    suspend fun briaIntro(token: String): ApiResult<BriaIntro> = get("/bria/intro", token).obj(BriaIntro::from)

    /**
     * The question travels in the POST body, not the query string.
     */
    suspend fun briaAsk(token: String, question: String): ApiResult<BriaAnswer> =
        post("/bria/ask", token, "question" to question).obj(BriaAnswer::from)


    // ── Send and pay: send, send to many, withdraw, Lipa, airtime, favourites, success, receipt, reversal ──
    /** Sends [amount] to the wallet [dest]; the data is the recorded transaction. */
    suspend fun send(token: String, pin: String, dest: String, amount: Double, narrative: String): ApiResult<TxnInfo> =
        post("/send", token, "pin" to pin, "to" to dest, "amount" to amount, "narrative" to narrative).obj(TxnInfo::from)

    /** Cash out at an agent or ATM [agentRef]. */
    suspend fun withdraw(token: String, pin: String, agentRef: String, amount: Double): ApiResult<TxnInfo> =
        post("/withdraw", token, "pin" to pin, "agent" to agentRef, "amount" to amount).obj(TxnInfo::from)

    /**
     * The PIN travels in the JSON body with the payment; the data is the recorded transaction.
     */
    suspend fun payBill(token: String, pin: String, paybill: String, account: String, amount: Double): ApiResult<TxnInfo> =
        post("/paybill", token, "pin" to pin, "paybill" to paybill, "account" to account, "amount" to amount).obj(TxnInfo::from)

    suspend fun buyGoods(token: String, pin: String, till: String, amount: Double): ApiResult<TxnInfo> =
        post("/buygoods", token, "pin" to pin, "till" to till, "amount" to amount).obj(TxnInfo::from)

    suspend fun airtime(token: String, pin: String, target: String, amount: Double): ApiResult<TxnInfo> =
        post("/airtime", token, "pin" to pin, "msisdn" to target, "amount" to amount).obj(TxnInfo::from)

    suspend fun favourites(token: String): ApiResult<List<Favourite>> = get("/favourites", token).list(Favourite::from)

    /**
     * Returns the whole favourites list after the addition.
     */
    suspend fun favouriteAdd(token: String, kind: String, ref: String, name: String): ApiResult<List<Favourite>> =
        post("/favourites", token, "type" to kind, "ref" to ref, "name" to name).list(Favourite::from)

    /**
     * Returns the whole favourites list after the removal.
     */
    suspend fun favouriteDelete(token: String, kind: String, ref: String): ApiResult<List<Favourite>> =
        post("/favourites/delete", token, "type" to kind, "ref" to ref).list(Favourite::from)

    /** Reports transaction [code] (a dispute or reversal request); the data carries its `reference`. */
    suspend fun txnReport(token: String, code: String, reason: String, note: String) =
        post("/txn/report", token, "code" to code, "reason" to reason, "note" to note)


    // ── Bills and services: bill manager, service payment, bundles, internet, standing orders, cost calculator ──
    /** Pays a service (a paybill) from the catalog; the envelope's data is the transaction. */
    suspend fun payService(token: String, pin: String, shortCode: String, account: String, amount: Double) =
        post("/services/pay", token, "pin" to pin, "short_code" to shortCode, "account" to account, "amount" to amount)

    suspend fun bundlesCatalog(token: String): ApiResult<List<BundleCat>> = get("/bundles", token).list(BundleCat::from)

    /** Name and price of a bundle built from [dataGb], [minutes] and [sms]. */
    suspend fun bundleQuote(token: String, dataGb: Double, minutes: Int, sms: Int): ApiResult<Pair<String, Double>> =
        get("/bundles/quote" + q("data_gb" to dataGb, "minutes" to minutes, "sms" to sms), token)
            .obj { jStr(it, "name") to it.optDouble("price", 0.0) }

    /**
     * Returns the raw envelope rather than a parsed transaction.
     */
    suspend fun bundle(token: String, pin: String, amount: Double, name: String, target: String) =
        post("/bundles/buy", token, "pin" to pin, "amount" to amount, "name" to name, "target" to target)

    /** Send and withdraw costs of [amount] from the server's tariff. */
    suspend fun costEstimate(token: String, amount: Double): ApiResult<CostEstimate> =
        get("/cost/estimate" + q("amount" to amount), token).obj(CostEstimate::from)

    /** The cost of paying [amount] to the pay bill or till [shortCode]. */
    suspend fun costLipa(token: String, shortCode: String, amount: Double): ApiResult<LipaCost> =
        get("/cost/lipa" + q("short_code" to shortCode, "amount" to amount), token).obj(LipaCost::from)

    /** Popular billers. */
    suspend fun billers(token: String): ApiResult<List<Biller>> = get("/bills/billers", token).list(Biller::from)

    /** The account's saved bills and the bills it pays most often. */
    suspend fun billsList(token: String): ApiResult<Pair<List<SavedBill>, List<FrequentBill>>> =
        get("/bills", token).obj { o ->
            val saved = o.optJSONArray("saved") ?: JSONArray()
            // A missing saved or frequent array empties that side only.
            val freq = o.optJSONArray("frequent") ?: JSONArray()
            List(saved.length()) { SavedBill.from(saved.getJSONObject(it)) } to List(freq.length()) { FrequentBill.from(freq.getJSONObject(it)) }
        }

    suspend fun billCreate(token: String, name: String, paybill: String, account: String, amount: Double) =
        post("/bills", token, "name" to name, "paybill" to paybill, "account" to account, "amount" to amount)

    /**
     * The id travels in the POST body, not the path.
     */
    suspend fun billDelete(token: String, id: Int) = post("/bills/delete", token, "id" to id)

    /** Internet categories (4G, 5G, fibre) with their plans. */
    suspend fun internetCatalog(token: String): ApiResult<List<InternetCategory>> =
        get("/internet", token).list(InternetCategory::from)

    suspend fun internetSubscribe(token: String, pin: String, planId: Int, account: String): ApiResult<TxnInfo> =
        post("/internet/subscribe", token, "pin" to pin, "plan_id" to planId, "account" to account).obj(TxnInfo::from)

    /** The account's standing orders. */
    suspend fun ratibaList(token: String): ApiResult<List<StandingOrder>> = get("/ratiba", token).list(StandingOrder::from)

    suspend fun ratibaCreate(token: String, name: String, kind: String, ref: String, account: String, amount: Double, frequency: String) =
        post("/ratiba", token, "name" to name, "kind" to kind, "ref" to ref, "account" to account, "amount" to amount, "frequency" to frequency)

    suspend fun ratibaCancel(token: String, id: Int) = post("/ratiba/cancel", token, "id" to id)


    // ── Requests, QR, history and statements ──
    /** Money requests: incoming (to pay) first, outgoing (sent by me) second. */
    suspend fun requestList(token: String): ApiResult<Pair<List<RequestInfo>, List<RequestInfo>>> =
        get("/requests", token).map { env ->
            val d = env.optJSONObject("data") ?: JSONObject()
            // A missing or non-array key yields an empty list for that side only.
            fun rows(k: String) = (d.optJSONArray(k) ?: JSONArray()).let { a -> List(a.length()) { RequestInfo.from(a.getJSONObject(it)) } }
            rows("incoming") to rows("outgoing")
        }

    /**
     * Returns the raw envelope.
     */
    suspend fun requestCreate(token: String, payer: String, amount: Double, note: String) =
        post("/requests", token, "payer" to payer, "amount" to amount, "note" to note)

    /**
     * Paying a request needs the PIN; declining does not.
     */
    suspend fun requestPay(token: String, pin: String, id: Int) = post("/requests/pay", token, "pin" to pin, "id" to id)

    suspend fun requestDecline(token: String, id: Int) = post("/requests/decline", token, "id" to id)

    /** Money out over the last [days] days: the total, and the total of each category. */
    suspend fun spendSummary(token: String, days: Int): ApiResult<Pair<Double, List<SpendCategory>>> =
        get("/spend" + q("days" to days), token).map { env ->
            val d = env.optJSONObject("data") ?: JSONObject()
            // Missing categories give an empty list; a missing total reads as 0.0.
            val a = d.optJSONArray("categories") ?: JSONArray()
            d.optDouble("total", 0.0) to List(a.length()) { SpendCategory.from(a.getJSONObject(it)) }
        }

    /**
     * days goes in the query string, e.g. "?days=30".
     */
    suspend fun statement(token: String, days: Int): ApiResult<List<TxnInfo>> =
        get("/statement" + q("days" to days), token).list(TxnInfo::from)

    /** Emails the statement; the result is the address it went to. */
    suspend fun statementEmail(token: String, days: Int, email: String?): ApiResult<String> =
        post("/statement/email", token, "days" to days, "email" to email).obj { it.optString("email") }

    /** Checks a statement's code against its totals (and the holder's ID when given); no session needed. */
    suspend fun verifyStatement(code: String, totalIn: String, totalOut: String, nationalId: String): ApiResult<StatementVerify> =
        post("/statement/verify", null, "code" to code, "total_in" to totalIn, "total_out" to totalOut, "national_id" to nationalId)
            .obj(StatementVerify::from)


    // ── Grow, Boost and points ──
    suspend fun savingsProducts(token: String): ApiResult<List<SavingsProduct>> = get("/savings/products", token).list(SavingsProduct::from)

    suspend fun savingsList(token: String): ApiResult<List<SavingsAccount>> = get("/savings", token).list(SavingsAccount::from)

    /** Opens an account of product [code]; the envelope's data is the account (its `id`). */
    suspend fun savingsOpen(token: String, code: String) = post("/savings/open", token, "code" to code)

    /** Moves [amount] from the wallet into savings account [accId]; data is the transaction. */
    suspend fun savingsDeposit(token: String, pin: String, accId: Int, amount: Double) =
        post("/savings/deposit", token, "pin" to pin, "account_id" to accId, "amount" to amount)

    /** Moves [amount] from savings account [accId] back to the wallet; data is the transaction. */
    suspend fun savingsWithdraw(token: String, pin: String, accId: Int, amount: Double) =
        post("/savings/withdraw", token, "pin" to pin, "account_id" to accId, "amount" to amount)

    suspend fun overdraftStatus(token: String): ApiResult<OverdraftStatus> = get("/overdraft", token).obj(OverdraftStatus::from)

    /** Enrols in the overdraft (or changes its limit) to [limit]. */
    suspend fun overdraftOptin(token: String, pin: String, limit: Double) =
        post("/overdraft/optin", token, "pin" to pin, "limit" to limit)

    suspend fun boostStatus(token: String): ApiResult<BoostStatus> = get("/boost/status", token).obj(BoostStatus::from)

    suspend fun boostStatement(token: String): ApiResult<List<BoostEvent>> = get("/boost/statement", token).list(BoostEvent::from)

    /**
     * Sends an empty JSON object; returns the raw envelope.
     */
    suspend fun boostOptin(token: String) = post("/boost/optin", token)

    /**
     * Sends an empty JSON object; returns the raw envelope.
     */
    suspend fun boostOptout(token: String) = post("/boost/optout", token)

    /** Recomputes the overdraft limit; data's `limit` is the new one. */
    suspend fun boostRefresh(token: String): ApiResult<Double> = post("/boost/refresh", token).obj { it.optDouble("limit", 0.0) }

    suspend fun boostDashboard(token: String): ApiResult<BoostDashboard> = get("/boost/dashboard", token).obj(BoostDashboard::from)

    suspend fun pointsStatus(token: String): ApiResult<PointsStatus> = get("/points", token).obj(PointsStatus::from)

    /** The points ledger of one [kind]: "accumulation" or "redemption". */
    suspend fun pointsStatement(token: String, kind: String): ApiResult<List<PointsEntry>> =
        get("/points/statement" + q("kind" to kind), token).list(PointsEntry::from)

    /** The points a payment of [amount] earns. */
    suspend fun pointsCalc(token: String, amount: Double): ApiResult<Int> =
        get("/points/calc" + q("amount" to amount), token).obj { it.optInt("points") }

    /** Redeems [points] for cash into the wallet; the result is the cash amount. */
    suspend fun pointsRedeem(token: String, pin: String, points: Int): ApiResult<Double> =
        post("/points/redeem", token, "pin" to pin, "points" to points).obj { it.optDouble("amount", 0.0) }

    /**
     * The PIN travels in the body with the points; returns the raw envelope.
     */
    suspend fun pointsTransfer(token: String, pin: String, msisdn: String, points: Int) =
        post("/points/transfer", token, "pin" to pin, "msisdn" to msisdn, "points" to points)

    suspend fun pointsDonate(token: String, pin: String, cause: String, points: Int) =
        post("/points/donate", token, "pin" to pin, "cause" to cause, "points" to points)

    /** Pays merchant [shortCode] with [points]; the result is the amount paid and the merchant's name. */
    suspend fun pointsPay(token: String, pin: String, shortCode: String, points: Int): ApiResult<Pair<Double, String>> =
        post("/points/pay", token, "pin" to pin, "short_code" to shortCode, "points" to points)
            .obj { it.optDouble("amount", 0.0) to jStr(it, "merchant") }


    // ── Loans and chama ──
    suspend fun loanProducts(token: String): ApiResult<List<LoanProduct>> = get("/loans/products", token).list(LoanProduct::from)

    suspend fun loanList(token: String): ApiResult<List<Loan>> = get("/loans", token).list(Loan::from)

    /**
     * The id is placed into the path as its decimal text, e.g. "/loans/12".
     */
    suspend fun loanGet(token: String, id: Int): ApiResult<Loan> = get("/loans/$id", token).obj(Loan::from)

    /** Applies and, when approved, disburses to the wallet; data is the loan. */
    suspend fun loanApply(token: String, productId: Int, amount: Double) =
        post("/loans/apply", token, "product_id" to productId, "amount" to amount)

    /** The envelope's data is the repayment transaction. */
    suspend fun loanRepay(token: String, loanId: Int, amount: Double, pin: String) =
        post("/loans/repay", token, "loan_id" to loanId, "amount" to amount, "pin" to pin)

    suspend fun chamaList(token: String): ApiResult<List<Chama>> = get("/chamas", token).list(Chama::from)

    /**
     * The id is placed into the path as its decimal text.
     */
    suspend fun chamaGet(token: String, id: Int): ApiResult<Chama> = get("/chamas/$id", token).obj(Chama::from)

    suspend fun chamaCreate(token: String, name: String, type: String, frequency: String, contribution: Double) =
        post("/chamas/create", token, "name" to name, "type" to type, "frequency" to frequency, "contribution" to contribution)

    suspend fun chamaJoin(token: String, code: String, contribution: Double) =
        post("/chamas/join", token, "code" to code, "contribution" to contribution)

    /** The envelope's data is the contribution transaction. */
    suspend fun chamaContribute(token: String, cycleId: Int, pin: String) =
        post("/chamas/contribute", token, "cycle_id" to cycleId, "pin" to pin)

    /** Pays the cycle's collection to its recipients (treasurer only); data is the payout. */
    suspend fun chamaPayout(token: String, cycleId: Int, pin: String) =
        post("/chamas/payout", token, "cycle_id" to cycleId, "pin" to pin)


    // ── Invest and auto-invest ──
    suspend fun autoInvestGet(token: String): ApiResult<AutoInvestRule> = get("/invest/auto", token).obj(AutoInvestRule::from)

    /**
     * The rule's JSON fields are spread into the POST body one key at a time. A JSON null value
     * stays null, since body replaces only Kotlin nulls.
     */
    suspend fun autoInvestSet(token: String, rule: AutoInvestRule): ApiResult<AutoInvestRule> = rule.toJson().let { j ->
        post("/invest/auto", token, *j.keys().asSequence().map { it to j.get(it) }.toList().toTypedArray()).obj(AutoInvestRule::from)
    }

    /**
     * period goes into the query string as given.
     */
    suspend fun investDashboard(token: String, period: String): ApiResult<InvestDashboard> =
        get("/invest/dashboard" + q("period" to period), token).obj(InvestDashboard::from)

    suspend fun investInvest(token: String, pin: String, amount: Double) = post("/invest/invest", token, "pin" to pin, "amount" to amount)

    suspend fun investWithdraw(token: String, pin: String, amount: Double) = post("/invest/withdraw", token, "pin" to pin, "amount" to amount)

    suspend fun investLockOpen(token: String, pin: String, amount: Double) = post("/invest/lock", token, "pin" to pin, "amount" to amount)

    suspend fun investProfileSet(token: String, nokName: String, nokPhone: String, email: String) =
        post("/invest/profile", token, "nok_name" to nokName, "nok_phone" to nokPhone, "email" to email)

    /**
     * Sends an empty JSON object; returns the raw envelope.
     */
    suspend fun investTncAccept(token: String) = post("/invest/tnc", token)

    suspend fun investStatement(token: String): ApiResult<List<InvestStmtRow>> = get("/invest/statement", token).list(InvestStmtRow::from)

    // ── Trade ──
    suspend fun tradeStatus(token: String): ApiResult<TradeStatus> = get("/trade/status", token).obj(TradeStatus::from)

    /**
     * Shares its name with the POST overload below: two arguments read the watchlist, four change
     * it.
     */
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

    /**
     * The data is the created order.
     */
    suspend fun tradeOrder(token: String, pin: String, securityId: Int, side: String, quantity: Int): ApiResult<TradeOrder> =
        post("/trade/orders", token, "pin" to pin, "security_id" to securityId, "side" to side, "quantity" to quantity).obj(TradeOrder::from)


    // ── Insurance ──
    suspend fun insuranceProducts(token: String): ApiResult<List<InsuranceProduct>> =
        get("/insurance/products", token).list(InsuranceProduct::from)

    suspend fun insurancePolicies(token: String): ApiResult<List<InsurancePolicy>> =
        get("/insurance/policies", token).list(InsurancePolicy::from)

    suspend fun insuranceClaims(token: String): ApiResult<List<InsuranceClaim>> =
        get("/insurance/claims", token).list(InsuranceClaim::from)

    /** Accredited hospitals whose name or town contains [query] (all when blank). */
    suspend fun insuranceHospitals(token: String, query: String): ApiResult<List<InsuranceHospital>> =
        get("/insurance/hospitals" + q("q" to query.trim().ifBlank { null }), token).list(InsuranceHospital::from)

    suspend fun insuranceFaq(token: String): ApiResult<List<InsuranceFaq>> = get("/insurance/faq", token).list(InsuranceFaq::from)

    /** Buys product [code] with the first premium charged to the wallet; data is the new policy. */
    suspend fun insuranceBuy(token: String, pin: String, code: String, benName: String, benPhone: String) =
        post("/insurance/buy", token, "pin" to pin, "code" to code, "beneficiary_name" to benName, "beneficiary_phone" to benPhone)

    /** Pays one more premium period of policy [policyId]; data is the policy with its new paid-until date. */
    suspend fun insurancePayPremium(token: String, pin: String, policyId: Int) =
        post("/insurance/premium", token, "pin" to pin, "policy_id" to policyId)

    /** Files a claim; [body] holds policy_id, type (hospital, funeral) and the form's fields. */
    suspend fun insuranceClaimFile(token: String, body: JSONObject) = call("POST", "/insurance/claims", token, body)

    // ── International: send abroad, global card, PayPal, Western Union ──
    suspend fun intlCountries(token: String): ApiResult<List<IntlCountry>> = get("/intl/countries", token).list(IntlCountry::from)

    /** The sources of funds and the purposes a transfer abroad may name. */
    suspend fun intlConfig(token: String): ApiResult<Pair<List<String>, List<String>>> = get("/intl/config", token).map { env ->
        val d = env.optJSONObject("data") ?: JSONObject()
        // A missing or non-array key gives an empty list.
        fun strs(k: String) = d.optJSONArray(k)?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
        strs("sources") to strs("purposes")
    }

    /** The server's quote for sending [amount] KES to [country] (its ISO code). */
    suspend fun intlQuote(token: String, country: String, amount: Double): ApiResult<IntlQuote> =
        get("/intl/quote" + q("country" to country, "amount" to amount), token).obj(IntlQuote::from)

    /** Sends [amount] KES abroad by [method] (mobile, bank); the envelope's data is the transaction. */
    suspend fun intlSend(token: String, pin: String, method: String, country: String, recipient: String, amount: Double,
                         source: String, purpose: String) =
        post("/intl/send", token, "pin" to pin, "method" to method, "country" to country, "recipient" to recipient,
            "amount" to amount, "source" to source, "purpose" to purpose)

    suspend fun cardGet(token: String): ApiResult<GlobalCard> = get("/card", token).obj(GlobalCard::from)
    /**
     * Creating is a POST with an empty JSON body; the data is the new card.
     */
    suspend fun cardCreate(token: String): ApiResult<GlobalCard> = post("/card", token).obj(GlobalCard::from)
    /** The card with its full number and CVV. */
    suspend fun cardReveal(token: String, pin: String): ApiResult<GlobalCard> = post("/card/reveal", token, "pin" to pin).obj(GlobalCard::from)
    /** Moves [amount] KES from the wallet onto the card. */
    suspend fun cardFund(token: String, pin: String, amount: Double) = post("/card/fund", token, "pin" to pin, "amount" to amount)
    /** Moves [usd] USD from the card to the wallet. */
    suspend fun cardWithdraw(token: String, pin: String, usd: Double) = post("/card/withdraw", token, "pin" to pin, "usd" to usd)
    /** Freezes an active card, or unfreezes a frozen one. */
    suspend fun cardFreeze(token: String): ApiResult<GlobalCard> = post("/card/freeze", token).obj(GlobalCard::from)
    /**
     * Like freeze and theme, returns the card as it stands after the change.
     */
    suspend fun cardOverdraft(token: String, enabled: Boolean): ApiResult<GlobalCard> =
        post("/card/overdraft", token, "enabled" to enabled).obj(GlobalCard::from)
    suspend fun cardTheme(token: String, theme: String, layout: String, image: String): ApiResult<GlobalCard> =
        post("/card/theme", token, "theme" to theme, "layout" to layout, "image" to image).obj(GlobalCard::from)
    suspend fun cardStatement(token: String): ApiResult<List<CardTxn>> = get("/card/statement", token).list(CardTxn::from)

    suspend fun paypalGet(token: String): ApiResult<PaypalAccount> = get("/paypal", token).obj(PaypalAccount::from)
    suspend fun paypalLink(token: String, email: String): ApiResult<PaypalAccount> =
        post("/paypal/link", token, "email" to email).obj(PaypalAccount::from)
    /**
     * Sends an empty JSON object; the data is the account after unlinking.
     */
    suspend fun paypalUnlink(token: String): ApiResult<PaypalAccount> = post("/paypal/unlink", token).obj(PaypalAccount::from)
    /** Moves [amount] KES from the wallet to the PayPal account. */
    suspend fun paypalTopup(token: String, pin: String, amount: Double) = post("/paypal/topup", token, "pin" to pin, "amount" to amount)
    /** Moves [usd] USD from the PayPal account to the wallet. */
    suspend fun paypalWithdraw(token: String, pin: String, usd: Double) = post("/paypal/withdraw", token, "pin" to pin, "usd" to usd)

    suspend fun wuHistory(token: String): ApiResult<List<WuTransfer>> = get("/wu/transfers", token).list(WuTransfer::from)
    /**
     * The MTCN is trimmed before it goes into the query string, as in wuClaim.
     */
    suspend fun wuLookup(token: String, mtcn: String): ApiResult<WuTransfer> =
        get("/wu/lookup" + q("mtcn" to mtcn.trim()), token).obj(WuTransfer::from)
    /** Pays transfer [mtcn] into the wallet (once). */
    suspend fun wuClaim(token: String, mtcn: String) = post("/wu/claim", token, "mtcn" to mtcn.trim())

    // ── KYC, profile and settings ──
    /** Changes the PIN; the server checks [oldPin] first. */
    suspend fun changePin(token: String, oldPin: String, newPin: String) =
        post("/security/change-pin", token, "old_pin" to oldPin, "new_pin" to newPin)

    /** Updates the profile: a blank [name] or a null [email]/[avatarB64] leaves that part as it is. */
    suspend fun updateProfile(token: String, name: String, email: String?, avatarB64: String?): ApiResult<WalletInfo> =
        post("/profile", token, "name" to name, "email" to email, "avatar" to avatarB64).obj(WalletInfo::from)
}
