/* Stand-in wallet server (see StandInServer.kt): the endpoints, grouped by area. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject

object Routes {
    fun install(s: StandInServer) {
        content(s); auth(s); kyc(s); wallet(s)
        HomeHubRoutes.install(s)
        PayRoutes.install(s)
        BillsRoutes.install(s)
        RecordsRoutes.install(s)
        GrowRoutes.install(s)
        LoanRoutes.install(s)
        InvestRoutes.install(s)
        TradeRoutes.install(s)
        InsuranceRoutes.install(s)
        GlobalRoutes.install(s)
        ProfileRoutes.install(s)
    }

    private fun content(s: StandInServer) {
        s.route("GET", "/config") { s.seed.getJSONObject("config") }
        s.route("GET", "/content/onboarding") { c ->
            val slides = s.seed.getJSONObject("onboarding").optJSONArray(c.query["lang"] ?: "en")
            slides ?: list(emptyList())
        }
        s.route("GET", "/i18n/languages") { s.seed.getJSONArray("languages") }
        s.route("GET", "/i18n/*") { c ->
            val lang = c.path.substringAfterLast('/')
            val pack = s.seed.getJSONObject("i18n").optJSONObject(lang) ?: throw Fail(404, "No language pack for $lang")
            if (c.query["version"] == pack.getString("version")) JSONObject().put("version", pack.getString("version")).put("not_modified", true)
            else JSONObject(pack.toString()).put("not_modified", false)
        }
    }

    private fun session(s: StandInServer, a: StandInServer.Account) =
        JSONObject().put("token", s.issueToken(a.msisdn)).put("wallet", a.wallet())

    private fun newOtp(c: StandInServer.Call, a: StandInServer.Account): JSONObject {
        a.otp = (100000..999999).random().toString()
        c.extra.put("debug_otp", a.otp)
        return JSONObject().put("sent_to", a.msisdn)
    }

    private fun auth(s: StandInServer) {
        // Test mode: the code sent by SMS is also returned as debug_otp at the envelope's top level.
        s.route("POST", "/auth/register") { c ->
            val msisdn = c.str("msisdn")
            if (!Regex("2547\\d{8}|2541\\d{8}").matches(msisdn)) throw Fail(400, "Enter a valid Kenyan mobile number")
            if (c.str("name").isBlank()) throw Fail(400, "Enter your full name")
            val known = s.accounts[msisdn]
            if (known != null && known.pin.isNotEmpty()) throw Fail(409, "This number is already registered")
            val a = known ?: StandInServer.Account(msisdn, c.str("name").trim(), "", 0.0).also {
                it.kycBasicDone = false; it.kycTier = "tier0"; s.accounts[msisdn] = it
            }
            newOtp(c, a)
        }
        s.route("POST", "/auth/otp") { c ->
            newOtp(c, s.accounts[c.str("msisdn")] ?: throw Fail(404, "No account for this number"))
        }
        s.route("POST", "/auth/set-pin") { c ->
            val a = s.accounts[c.str("msisdn")] ?: throw Fail(404, "No account for this number")
            if (a.otp == null || c.str("otp") != a.otp) throw Fail(400, "The code is wrong or has expired")
            if (!Regex("\\d{4}").matches(c.str("pin"))) throw Fail(400, "The PIN must be 4 digits")
            a.otp = null
            a.pin = c.str("pin")
            session(s, a)
        }
        s.route("POST", "/auth/login") { c ->
            val a = s.accounts[c.str("msisdn")]
            if (a == null || a.pin.isEmpty()) throw Fail(404, "No account for this number")
            if (a.pin != c.str("pin")) throw Fail(401, "Wrong PIN. Please try again")
            session(s, a)
        }
        s.route("GET", "/auth/demo-accounts") {
            val a = s.seed.optJSONArray("accounts")
            list((0 until (a?.length() ?: 0)).map { i ->
                val d = a!!.getJSONObject(i)
                JSONObject().put("name", d.getString("name")).put("msisdn", d.getString("msisdn")).put("pin", d.getString("pin"))
                    .put("town", d.optString("town")).put("kyc_tier", d.optString("kyc_tier", "tier1"))
                    .put("balance", s.accounts[d.getString("msisdn")]?.balance ?: 0.0).put("avatar", "")
            })
        }
        s.route("POST", "/kyc/basic") { c ->
            val a = c.me()
            if (c.str("id_number").length < 4) throw Fail(400, "Enter a valid ID number")
            a.kycFields["id_number"] = c.str("id_number")
            c.body.optString("name").takeIf { it.isNotBlank() && it != "null" }?.let { a.name = it }
            a.kycBasicDone = true
            a.kycTier = "tier1"
            a.wallet()
        }
        s.route("GET", "/quick-actions") { c -> list(c.me().quickActions) }
        s.route("POST", "/quick-actions") { c ->
            val keys = c.body.optJSONArray("keys") ?: throw Fail(400, "keys missing")
            if (keys.length() > 8) throw Fail(400, "Choose up to 8 quick actions")
            c.me().quickActions = (0 until keys.length()).map { keys.getString(it) }
            list(c.me().quickActions)
        }
    }

    private fun kyc(s: StandInServer) {
        fun tier(t: String) = s.seed.getJSONObject("kyc_tiers").getJSONObject(t)
        fun next(a: StandInServer.Account) = tier(a.kycTier).optString("next").ifBlank { null }
        // What moving up from the account's tier asks for: the fields and documents listed under that tier.
        fun reqs(a: StandInServer.Account) = if (next(a) == null) null else tier(a.kycTier)
        fun arr(o: JSONObject?, k: String) = o?.optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
        fun app(a: StandInServer.Account): JSONObject? = a.kycApp?.let { JSONObject(it.toString()) }
        s.route("GET", "/kyc/status") { c ->
            val a = c.me(); val t = tier(a.kycTier)
            val docs = arr(reqs(a), "documents").map { it.getString("code") }
            JSONObject().put("kyc_tier", a.kycTier).put("next_tier", next(a) ?: JSONObject.NULL)
                .put("limits", JSONObject().put("daily_send", t.getDouble("daily_send")).put("max_balance", t.getDouble("max_balance"))
                    .put("single_txn", t.getDouble("single_txn")).put("currency", "KES"))
                .put("application", (app(a) ?: JSONObject()).put("required_docs", list(docs))
                    .put("uploaded_docs", list(docs.filter { it in a.kycDocs })).put("missing_docs", list(docs.filter { it !in a.kycDocs })))
        }
        s.route("GET", "/kyc/schema") { c ->
            val a = c.me(); val n = next(a)?.let(::tier)
            JSONObject().put("current_tier", a.kycTier).put("current_tier_label", tier(a.kycTier).getString("label"))
                .put("next_tier", next(a) ?: JSONObject.NULL).put("next_tier_label", n?.getString("label") ?: JSONObject.NULL)
                .put("complete", n == null).put("application", app(a) ?: JSONObject.NULL)
                .put("fields", list(arr(reqs(a), "fields").map { f ->
                    JSONObject(f.toString()).put("required", true).put("value", a.kycFields[f.getString("code")] ?: "")
                }))
                .put("documents", list(arr(reqs(a), "documents").map { d ->
                    JSONObject(d.toString()).put("required", true).put("uploaded", d.getString("code") in a.kycDocs)
                }))
        }
        s.route("POST", "/kyc/submit") { c ->
            val a = c.me()
            val target = next(a) ?: throw Fail(400, "Your account is at the highest level")
            if (c.str("target_tier") != target) throw Fail(400, "You can only apply for $target")
            val given = c.body.optJSONObject("fields") ?: JSONObject()
            given.keys().forEach { k -> a.kycFields[k] = given.getString(k) }
            val spec = tier(a.kycTier)
            val submit = c.body.optBoolean("submit")
            if (submit) {
                arr(spec, "fields").firstOrNull { a.kycFields[it.getString("code")].isNullOrBlank() }
                    ?.let { throw Fail(400, "${it.getString("label")} is required") }
                arr(spec, "documents").firstOrNull { it.getString("code") !in a.kycDocs }
                    ?.let { throw Fail(400, "Upload your ${it.getString("label")}") }
            }
            val id = a.kycApp?.optInt("id") ?: (1000 + s.accounts.values.indexOf(a))
            a.kycApp = JSONObject().put("id", id).put("target_tier", target).put("state", if (submit) "submitted" else "draft")
                .put("review_note", "")
            JSONObject().put("application_id", id)
        }
        s.route("POST", "/kyc/upload") { c ->
            val a = c.me()
            val docs = arr(reqs(a), "documents").map { it.getString("code") }
            if (c.str("doc_type") !in docs) throw Fail(400, "Unknown document type")
            val bytes = runCatching { java.util.Base64.getDecoder().decode(c.str("file_b64")) }.getOrNull()
            if (bytes == null || bytes.isEmpty()) throw Fail(400, "The file could not be read")
            a.kycDocs += c.str("doc_type")
            JSONObject().put("doc_type", c.str("doc_type")).put("size", bytes.size)
        }
    }

    private fun wallet(s: StandInServer) {
        s.route("GET", "/wallet/balance") { c -> c.me().wallet() }
        s.route("GET", "/wallet/history") { c -> list(c.me().txns) }
        s.route("GET", "/tariff/quote") { c ->
            c.me()
            val amount = c.num("amount")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter an amount")
            JSONObject().put("type", c.str("type")).put("amount", amount).put("fee", s.fee(c.str("type"), amount))
        }
        s.route("GET", "/lookup") { c ->
            c.me()
            JSONObject().put("name", if (c.str("kind") == "msisdn") s.accounts[c.str("value")]?.name ?: "" else "")
        }
        s.route("GET", "/security/policy") { c -> c.me(); s.seed.getJSONObject("security_policy") }
        s.route("POST", "/security/unlock") { c -> s.checkPin(c.me(), c.str("pin")); JSONObject() }
        s.route("GET", "/charges/pending") { c -> list(c.me().charges) }
        s.route("POST", "/charges/authorise") { c ->
            val a = c.me()
            val ch = a.charges.firstOrNull { it.getString("ref") == c.str("ref") } ?: throw Fail(404, "No such charge")
            s.checkPin(a, c.str("pin"))
            val amount = ch.getDouble("amount")
            if (amount > a.balance) throw Fail(402, "Insufficient balance")
            a.balance -= amount
            a.charges.remove(ch)
            s.record(a, "charge", amount, 0.0, "out", ch.getString("merchant"), ch.getString("reference"))
        }
        s.route("POST", "/charges/decline") { c ->
            c.me().charges.removeIf { it.getString("ref") == c.str("ref") }; JSONObject()
        }
    }
}
