/* Stand-in wallet server (see StandInServer.kt): the endpoints, grouped by area. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject

object Routes {
    fun install(s: StandInServer) {
        content(s); wallet(s)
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

    private fun wallet(s: StandInServer) {
        s.route("GET", "/wallet/balance") { c -> c.me().wallet() }
        s.route("GET", "/wallet/history") { c -> list(c.me().txns) }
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
