/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 13's features — international.
 * Send abroad: destination countries with their rates (units received per KES) and fees from
 * global.json, a quote (rate, fee, amount received) and the transfer itself (amount + fee out of the
 * wallet, to a mobile wallet or a bank account as the country allows). Global card, one per account:
 * created on request (state "none" before), balance in USD at global.json's KES-per-USD rate, funded from and withdrawn to
 * the wallet, frozen or active, BridgeBoost overdraft (tier 2 only), design (theme, layout, image),
 * its own activity; the full number and CVV only with the PIN. PayPal: one linked account per
 * wallet, topped up in KES and withdrawn in USD. Western Union: the incoming transfers of global.json,
 * tracked by MTCN and paid into the receiver's wallet once. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate
import kotlin.math.max
import kotlin.math.round

object GlobalRoutes {
    private fun r2(v: Double) = round(v * 100) / 100
    private fun kes(x: Double) = "KES %,.2f".format(x)
    private fun usd(x: Double) = "USD %,.2f".format(x)

    private class Card(val id: Int, val pan: String, val cvv: String, val expiry: String) {
        var balanceUsd = 0.0
        var state = "active"
        var overdraft = false
        var theme = "emerald"
        var layout = "classic"
        var image = ""
        val txns = mutableListOf<JSONObject>()
    }

    private class Paypal(val id: Int, var email: String, var balanceUsd: Double) { var linked = true }

    fun install(s: StandInServer) {
        val data = StandInServer.data("global")
        val countries = data.getJSONArray("countries").let { a -> List(a.length()) { a.getJSONObject(it) } }
        val rate = data.getDouble("usd_rate")
        val themes = data.getJSONArray("card_themes").let { a -> List(a.length()) { a.getString(it) } }
        val images = data.getJSONArray("card_images").let { a -> List(a.length()) { a.getString(it) } }
        // Per account (by msisdn): the card, the PayPal account, the incoming Western Union transfers.
        val cards = HashMap<String, Card>()
        val paypals = HashMap<String, Paypal>()
        val wu = HashMap<String, MutableList<JSONObject>>()
        var nextId = 300
        data.getJSONArray("wu").let { a ->
            for (i in 0 until a.length()) JSONObject(a.getJSONObject(i).toString()).let {
                wu.getOrPut(it.remove("msisdn") as String) { mutableListOf() }.add(it.put("id", ++nextId))
            }
        }

        fun country(iso: String) = countries.firstOrNull { it.getString("iso2").equals(iso, true) }
            ?: throw Fail(404, "Choose a destination country")
        fun fee(c: JSONObject, amount: Double) = r2(max(c.getDouble("fee_min"), amount * c.getDouble("fee_pct") / 100))
        fun amount(x: Double, what: String = "an amount") = if (x.isNaN() || x <= 0) throw Fail(400, "Enter $what") else x
        fun quote(c: JSONObject, amount: Double) = JSONObject().put("currency", c.getString("currency"))
            .put("currency_name", c.getString("currency_name")).put("country", c.getString("name")).put("flag", c.getString("flag"))
            .put("rate", c.getDouble("rate")).put("amount_kes", amount).put("receive_amount", r2(amount * c.getDouble("rate")))
            .put("fee", fee(c, amount))
        fun debit(a: Account, amount: Double) {
            if (amount > a.balance) throw Fail(402, "Your balance of ${kes(a.balance)} is not enough for ${kes(amount)}")
            a.balance = r2(a.balance - amount)
        }

        s.route("GET", "/intl/countries") { c -> c.me(); list(countries) }
        s.route("GET", "/intl/config") { c -> c.me(); JSONObject().put("sources", data.getJSONArray("sources")).put("purposes", data.getJSONArray("purposes")) }
        s.route("GET", "/intl/quote") { c -> c.me(); quote(country(c.str("country")), amount(c.num("amount"))) }
        s.route("POST", "/intl/send") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val dest = country(c.str("country"))
            val method = c.str("method")
            if (!dest.optBoolean(method)) throw Fail(400, "Transfers to ${dest.getString("name")} can't go to a ${if (method == "mobile") "mobile wallet" else method}")
            val recipient = c.str("recipient").trim().ifBlank { throw Fail(400, "Enter the recipient") }
            if (c.str("source").isBlank() || c.str("purpose").isBlank()) throw Fail(400, "Choose the source and purpose of the funds")
            val amt = amount(c.num("amount"))
            if (amt > data.getDouble("max_send")) throw Fail(400, "You can send at most ${kes(data.getDouble("max_send"))} abroad at a time")
            val q = quote(dest, amt)
            debit(a, amt + q.getDouble("fee"))
            s.record(a, "international", amt, q.getDouble("fee"), "out", recipient, dest.getString("name"),
                "%s %,.2f to %s · %s".format(q.getString("currency"), q.getDouble("receive_amount"), dest.getString("name"), c.str("purpose")))
        }

        // ── Global card ──
        fun cardJson(k: Card, full: Boolean = false) = JSONObject().put("id", k.id).put("brand", "Visa")
            .put("pan", if (full) k.pan.chunked(4).joinToString(" ") else "•••• •••• •••• " + k.pan.takeLast(4))
            .put("cvv", if (full) k.cvv else "•••").put("expiry", k.expiry).put("balance_usd", r2(k.balanceUsd))
            .put("usd_rate", rate).put("state", k.state).put("overdraft", k.overdraft).put("balance_kes", r2(k.balanceUsd * rate))
            .put("theme", k.theme).put("layout", k.layout).put("image", k.image)
        fun card(a: Account) = cards[a.msisdn] ?: throw Fail(404, "You don't have a global card yet")
        fun active(a: Account) = card(a).also { if (it.state == "frozen") throw Fail(409, "Your card is frozen: unfreeze it first") }
        fun cardTxn(k: Card, amount: Double, narrative: String, direction: String) = k.txns.add(0, JSONObject()
            .put("code", "GC" + (100000 + k.txns.size)).put("amount", r2(amount)).put("narrative", narrative)
            .put("date", LocalDate.now().toString()).put("direction", direction))

        // Before the card is created it reads as state "none".
        s.route("GET", "/card") { c -> cards[c.me().msisdn]?.let { cardJson(it) } ?: JSONObject().put("id", 0).put("state", "none").put("usd_rate", rate) }
        s.route("POST", "/card") { c ->
            val a = c.me()
            if (cards.containsKey(a.msisdn)) throw Fail(409, "You already have a global card")
            val id = ++nextId
            val last = a.msisdn.takeLast(4)
            val k = Card(id, "45321077%04d$last".format(id % 10000), "%03d".format(id * 7 % 1000),
                LocalDate.now().plusYears(3).let { "%02d/%02d".format(it.monthValue, it.year % 100) })
            cards[a.msisdn] = k
            cardJson(k)
        }
        s.route("POST", "/card/reveal") { c -> val a = c.me(); s.checkPin(a, c.str("pin")); cardJson(card(a), full = true) }
        s.route("POST", "/card/fund") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val k = active(a)
            val amt = amount(c.num("amount"))
            debit(a, amt)
            k.balanceUsd += amt / rate
            cardTxn(k, amt / rate, "Top up from wallet", "in")
            s.record(a, "card_topup", amt, 0.0, "out", "Global card", k.pan.takeLast(4), "Top up of ${usd(amt / rate)}")
        }
        s.route("POST", "/card/withdraw") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val k = active(a)
            val u = amount(c.num("usd"))
            if (u > r2(k.balanceUsd)) throw Fail(402, "Your card balance of ${usd(k.balanceUsd)} is not enough for ${usd(u)}")
            k.balanceUsd -= u
            a.balance = r2(a.balance + u * rate)
            cardTxn(k, u, "Withdrawal to wallet", "out")
            s.record(a, "card_withdraw", r2(u * rate), 0.0, "in", "Global card", k.pan.takeLast(4), "Withdrawal of ${usd(u)}")
        }
        s.route("POST", "/card/freeze") { c ->
            val k = card(c.me())
            k.state = if (k.state == "frozen") "active" else "frozen"
            cardJson(k)
        }
        s.route("POST", "/card/overdraft") { c ->
            val a = c.me()
            val k = card(a)
            val on = c.body.optBoolean("enabled")
            if (on && a.kycTier != "tier2") throw Fail(403, "BridgeBoost for your card needs a tier 2 account")
            k.overdraft = on
            cardJson(k)
        }
        s.route("POST", "/card/theme") { c ->
            val k = card(c.me())
            val theme = c.str("theme"); val layout = c.str("layout"); val image = c.str("image")
            if (theme !in themes) throw Fail(400, "No such card colour")
            if (layout !in listOf("classic", "minimal")) throw Fail(400, "No such card layout")
            if (image.isNotBlank() && image !in images) throw Fail(400, "No such card image")
            k.theme = theme; k.layout = layout; k.image = image
            cardJson(k)
        }
        s.route("GET", "/card/statement") { c -> list(cards[c.me().msisdn]?.txns.orEmpty()) }

        // ── PayPal ──
        fun ppJson(p: Paypal?) = JSONObject().put("id", p?.id ?: 0).put("email", if (p?.linked == true) p.email else "")
            .put("linked", p?.linked == true).put("balance_usd", if (p?.linked == true) r2(p.balanceUsd) else 0.0)
            .put("usd_rate", rate).put("balance_kes", if (p?.linked == true) r2(p.balanceUsd * rate) else 0.0)
        fun linked(a: Account) = paypals[a.msisdn]?.takeIf { it.linked } ?: throw Fail(409, "Link your PayPal account first")

        s.route("GET", "/paypal") { c -> ppJson(paypals[c.me().msisdn]) }
        s.route("POST", "/paypal/link") { c ->
            val a = c.me()
            val email = c.str("email").trim()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "Enter the email address of your PayPal account")
            val p = paypals.getOrPut(a.msisdn) { Paypal(++nextId, email, data.getDouble("paypal_balance_usd")) }
            p.email = email; p.linked = true
            ppJson(p)
        }
        s.route("POST", "/paypal/unlink") { c -> val a = c.me(); linked(a).linked = false; ppJson(paypals[a.msisdn]) }
        s.route("POST", "/paypal/topup") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val p = linked(a)
            val amt = amount(c.num("amount"))
            debit(a, amt)
            p.balanceUsd += amt / rate
            s.record(a, "paypal_topup", amt, 0.0, "out", "PayPal", p.email, "Top up of ${usd(amt / rate)}")
        }
        s.route("POST", "/paypal/withdraw") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val p = linked(a)
            val u = amount(c.num("usd"))
            if (u > r2(p.balanceUsd)) throw Fail(402, "Your PayPal balance of ${usd(p.balanceUsd)} is not enough for ${usd(u)}")
            p.balanceUsd -= u
            a.balance = r2(a.balance + u * rate)
            s.record(a, "paypal_withdraw", r2(u * rate), 0.0, "in", "PayPal", p.email, "Withdrawal of ${usd(u)}")
        }

        // ── Western Union: a transfer is the receiver's; tracking or claiming one lists it in the recent ones ──
        fun transfer(a: Account, mtcn: String): JSONObject {
            if (!Regex("\\d{10}").matches(mtcn)) throw Fail(400, "An MTCN has 10 digits")
            return wu[a.msisdn].orEmpty().firstOrNull { it.getString("mtcn") == mtcn }
                ?: throw Fail(404, "No transfer to you with MTCN $mtcn")
        }
        s.route("GET", "/wu/transfers") { c -> list(wu[c.me().msisdn].orEmpty().filter { it.optBoolean("seen") }) }
        s.route("GET", "/wu/lookup") { c -> transfer(c.me(), c.str("mtcn")).put("seen", true) }
        s.route("POST", "/wu/claim") { c ->
            val a = c.me()
            val t = transfer(a, c.str("mtcn")).put("seen", true)
            if (t.getString("state") == "claimed") throw Fail(409, "This transfer has already been claimed")
            t.put("state", "claimed")
            a.balance = r2(a.balance + t.getDouble("amount_kes"))
            s.record(a, "wu_claim", t.getDouble("amount_kes"), 0.0, "in", t.getString("sender"), t.getString("mtcn"),
                "Western Union from ${t.getString("origin")}")
        }
    }
}
