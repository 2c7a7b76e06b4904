/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 10's features, BridgeInvest and
 * auto-invest. Each account has an investment balance that earns daily interest at the fund's rate (credited
 * for each whole day that has passed), locks that hold part of it for a term at a higher rate, a profile
 * (email, next of kin), the terms acceptance, statement rows and the auto-invest rule. Rates, lock terms and
 * a demo account's opening history come from invest.json. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.round

object InvestRoutes {
    private fun r2(v: Double) = round(v * 100) / 100

    class Lock(val id: Int, val product: String, var balance: Double, val rate: Double, val until: LocalDate)

    /** One account's investment book; [rows] are in date order, oldest first. */
    class Book(val id: Int, var accruedThrough: LocalDate, var auto: JSONObject) {
        var balance = 0.0
        var tnc = false
        var email = ""
        var nokName = ""
        var nokPhone = ""
        var interestYesterday = 0.0
        val locks = mutableListOf<Lock>()
        val rows = mutableListOf<JSONObject>()
        fun row(date: LocalDate, type: String, narrative: String, amount: Double, direction: String) {
            rows.add(JSONObject().put("date", date.toString()).put("type", type).put("narrative", narrative)
                .put("amount", r2(amount)).put("direction", direction))
        }
    }

    fun install(s: StandInServer) {
        val cfg = StandInServer.data("invest")
        val rate = cfg.getDouble("rate")
        val lockCfg = cfg.getJSONObject("lock")
        val books = HashMap<String, Book>()

        /** Credits the interest of every whole day since the last accrual, and returns locks whose term ended. */
        fun accrue(b: Book, today: LocalDate) {
            while (b.accruedThrough < today.minusDays(1)) {
                val d = b.accruedThrough.plusDays(1)
                val interest = r2(b.balance * rate / 100 / 365)
                if (interest > 0) { b.balance = r2(b.balance + interest); b.row(d, "interest", "Daily interest", interest, "in") }
                var lockInterest = 0.0
                b.locks.forEach { l -> r2(l.balance * l.rate / 100 / 365).let { lockInterest += it; l.balance = r2(l.balance + it) } }
                b.locks.filter { it.until <= d }.forEach { l ->
                    b.locks.remove(l); b.balance = r2(b.balance + l.balance)
                    b.row(d, "unlock", "${l.product} ended", l.balance, "in")
                }
                if (d == today.minusDays(1)) b.interestYesterday = r2(interest + lockInterest)
                b.accruedThrough = d
            }
        }

        fun book(a: StandInServer.Account): Book {
            val today = LocalDate.now()
            val b = books.getOrPut(a.msisdn) {
                val seed = cfg.getJSONObject("accounts").optJSONObject(a.msisdn)
                val opened = today.minusDays(seed?.optLong("opened_days_ago") ?: 0)
                Book(1000 + books.size + 1, opened, JSONObject(cfg.getJSONObject("auto_default").toString())).apply {
                    if (seed != null) {
                        tnc = seed.optBoolean("tnc_accepted"); email = seed.optString("email")
                        nokName = seed.optString("nok_name"); nokPhone = seed.optString("nok_phone")
                        seed.optDouble("opening_deposit", 0.0).takeIf { it > 0 }?.let { balance = it; row(opened, "invest", "Invested from wallet", it, "in") }
                    }
                }
            }
            accrue(b, today)
            return b
        }

        fun amount(c: StandInServer.Call): Double {
            val v = c.num("amount")
            if (v.isNaN() || v <= 0) throw Fail(400, "Enter an amount")
            return r2(v)
        }

        s.route("GET", "/invest/dashboard") { c ->
            val a = c.me(); val b = book(a)
            val period = c.query["period"] ?: "3m"
            val months = mapOf("3m" to 3L, "6m" to 6L, "1y" to 12L, "3y" to 36L)[period] ?: throw Fail(400, "Unknown period $period")
            // Month by month: interest credited and the balance at the month's end, newest month first.
            val fmt = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH)
            val first = YearMonth.now().minusMonths(months - 1)
            val perf = mutableListOf<JSONObject>()
            var running = 0.0
            b.rows.groupBy { YearMonth.from(LocalDate.parse(it.getString("date"))) }.toSortedMap().forEach { (ym, rs) ->
                rs.forEach { running += if (it.getString("direction") == "in") it.getDouble("amount") else -it.getDouble("amount") }
                if (ym >= first) perf.add(0, JSONObject().put("month", ym.format(fmt)).put("total", r2(running))
                    .put("interest", r2(rs.filter { it.getString("type") == "interest" }.sumOf { it.getDouble("amount") })))
            }
            JSONObject().put("account_id", b.id).put("balance", b.balance).put("currency", "KES")
                .put("interest_yesterday", b.interestYesterday).put("net_rate", rate).put("period", period)
                .put("performance", list(perf))
                .put("locks", list(b.locks.map {
                    JSONObject().put("id", it.id).put("product", it.product).put("balance", it.balance).put("rate", it.rate)
                        .put("lock_until", it.until.toString())
                }))
                .put("autoinvest_on", b.auto.optBoolean("enabled"))
                .put("profile", JSONObject().put("nok_name", b.nokName).put("nok_phone", b.nokPhone).put("email", b.email)
                    .put("tnc_accepted", b.tnc))
        }

        s.route("POST", "/invest/tnc") { c -> book(c.me()).tnc = true; JSONObject().put("tnc_accepted", true) }

        s.route("POST", "/invest/invest") { c ->
            val a = c.me(); val b = book(a)
            if (!b.tnc) throw Fail(403, "Accept the BridgeInvest terms and conditions before you invest")
            val amt = amount(c)
            if (amt < cfg.getDouble("min_invest")) throw Fail(400, "The smallest investment is KES ${cfg.getDouble("min_invest").toInt()}")
            if (amt > a.balance) throw Fail(400, "Your wallet balance is not enough to invest this amount")
            s.checkPin(a, c.str("pin"))
            a.balance -= amt; b.balance = r2(b.balance + amt)
            b.row(LocalDate.now(), "invest", "Invested from wallet", amt, "in")
            s.record(a, "invest", amt, 0.0, "out", "BridgeInvest", b.id.toString(), "Invested in BridgeInvest")
        }

        s.route("POST", "/invest/withdraw") { c ->
            val a = c.me(); val b = book(a)
            val amt = amount(c)
            if (amt > b.balance) throw Fail(400, "The amount is more than your investment balance")
            s.checkPin(a, c.str("pin"))
            b.balance = r2(b.balance - amt); a.balance += amt
            b.row(LocalDate.now(), "withdraw", "Withdrawn to wallet", amt, "out")
            s.record(a, "invest_withdraw", amt, 0.0, "in", "BridgeInvest", b.id.toString(), "Withdrawn from BridgeInvest")
        }

        s.route("POST", "/invest/lock") { c ->
            val a = c.me(); val b = book(a)
            val amt = amount(c)
            if (amt < lockCfg.getDouble("min")) throw Fail(400, "The smallest amount to lock is KES ${lockCfg.getDouble("min").toInt()}")
            if (amt > b.balance) throw Fail(400, "The amount is more than your investment balance")
            s.checkPin(a, c.str("pin"))
            val l = Lock(b.locks.size + 1, lockCfg.getString("product"), amt, lockCfg.getDouble("rate"), LocalDate.now().plusDays(lockCfg.getLong("days")))
            b.locks.add(l); b.balance = r2(b.balance - amt)
            b.row(LocalDate.now(), "lock", "Locked in ${l.product}", amt, "out")
            JSONObject().put("id", l.id).put("product", l.product).put("balance", l.balance).put("rate", l.rate).put("lock_until", l.until.toString())
        }

        s.route("POST", "/invest/profile") { c ->
            val b = book(c.me())
            val email = c.str("email").trim(); val nokName = c.str("nok_name").trim()
            var nokPhone = c.str("nok_phone").filter { it.isDigit() }
            if (nokPhone.startsWith("0")) nokPhone = "254" + nokPhone.drop(1)
            if (email.isNotEmpty() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "Enter a valid email address")
            if (nokName.isNotEmpty() && !Regex("254[17]\\d{8}").matches(nokPhone)) throw Fail(400, "Enter your next of kin's phone number")
            b.email = email; b.nokName = nokName; b.nokPhone = if (nokName.isEmpty()) "" else nokPhone
            JSONObject().put("nok_name", b.nokName).put("nok_phone", b.nokPhone).put("email", b.email).put("tnc_accepted", b.tnc)
        }

        s.route("GET", "/invest/statement") { c -> list(book(c.me()).rows.reversed()) }

        s.route("GET", "/invest/auto") { c -> book(c.me()).auto }

        s.route("POST", "/invest/auto") { c ->
            val b = book(c.me())
            val r = c.body
            val enabled = r.optBoolean("enabled")
            val mode = r.optString("mode", "fixed")
            if (mode != "fixed" && mode != "percent") throw Fail(400, "Choose a fixed amount or a percent")
            if (enabled) {
                if (!b.tnc) throw Fail(403, "Accept the BridgeInvest terms and conditions before you invest")
                if (mode == "fixed" && r.optDouble("amount", 0.0) <= 0) throw Fail(400, "Enter an amount")
                if (mode == "percent" && r.optDouble("percent", 0.0) !in 1.0..99.0) throw Fail(400, "Enter a percent from 1 to 99")
                if (!r.optBoolean("on_send") && !r.optBoolean("on_paybill") && !r.optBoolean("on_buygoods"))
                    throw Fail(400, "Choose at least one kind of payment")
            }
            b.auto = JSONObject().put("enabled", enabled).put("mode", mode).put("amount", r.optDouble("amount", 0.0))
                .put("percent", r.optDouble("percent", 0.0)).put("on_send", r.optBoolean("on_send"))
                .put("on_paybill", r.optBoolean("on_paybill")).put("on_buygoods", r.optBoolean("on_buygoods"))
                .put("daily_cap", r.optInt("daily_cap").coerceAtLeast(0))
            b.auto
        }
    }
}
