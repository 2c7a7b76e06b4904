/*
 * Stand-in wallet server (see StandInServer.kt): the endpoints of issue 8's features. Savings:
 * products from grow.json, accounts opened per wallet, deposits and withdrawals with the PIN that
 * move the wallet balance (locked accounts refuse withdrawals until they mature). The BridgeBoost
 * overdraft: opt in or out, a limit from the wallet's tier and balance, refreshed once a day, and
 * its events. The Boost hub: its savings account, the lock account and the wallet's loan, read from
 * the loan transactions LoanRoutes records (the hub borrows and repays through /loans). BridgePoints:
 * a ledger per wallet, redeemed for cash, sent to another wallet, donated, or paid to a merchant.
 */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalDateTime

object GrowRoutes {
    private fun r2(x: Double) = Math.round(x * 100) / 100.0
    private fun kes(x: Double) = "KES %,.2f".format(x)
    private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')

    class Savings(val id: Int, val product: JSONObject, val opened: LocalDate) {
        var balance = 0.0
        var deposits = 0
        val lockDays get() = product.getInt("lock_days")
        val lockUntil: LocalDate? get() = if (lockDays > 0) opened.plusDays(lockDays.toLong()) else null
        fun json() = JSONObject().put("id", id).put("product", product.getString("name")).put("code", product.getString("code"))
            .put("kind", product.getString("kind")).put("balance", r2(balance)).put("interest_rate", product.getDouble("interest_rate"))
            .put("lock_until", lockUntil?.toString() ?: JSONObject.NULL).put("currency", "KES")
    }

    class Overdraft {
        var enrolled = false
        var limit = 0.0
        var outstanding = 0.0
        var drawnSince: LocalDate? = null
        var lastRefresh: LocalDate? = null
        var repaidCycles = 0
        val events = mutableListOf<JSONObject>()
    }

    class Points {
        var balance = 0
        var earned = 0
        var redeemed = 0
        val entries = mutableListOf<JSONObject>()
    }

    fun install(s: StandInServer) {
        val data = StandInServer.data("grow")
        val products = data.getJSONArray("savings_products").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        val od = data.getJSONObject("overdraft")
        val pts = data.getJSONObject("points")
        val merchants = data.getJSONObject("merchants")
        val savings = HashMap<String, MutableList<Savings>>()
        val overdrafts = HashMap<String, Overdraft>()
        val points = HashMap<String, Points>()
        var nextSavings = 1; var nextEvent = 1; var nextEntry = 1

        fun mySavings(a: Account) = savings.getOrPut(a.msisdn) { mutableListOf() }
        fun myOd(a: Account) = overdrafts.getOrPut(a.msisdn) { Overdraft() }
        fun myPoints(msisdn: String) = points.getOrPut(msisdn) { Points() }
        fun product(code: String) = products.firstOrNull { it.getString("code") == code }
            ?: throw Fail(404, "No such savings product")

        fun open(a: Account, code: String): Savings {
            val p = product(code)
            if (mySavings(a).any { it.product === p }) throw Fail(409, "You already have a ${p.getString("name")} account")
            return Savings(nextSavings++, p, LocalDate.now()).also { mySavings(a).add(it) }
        }

        fun event(o: Overdraft, kind: String, label: String, amount: Double, fee: Double = 0.0, settled: Boolean = true) {
            o.events.add(0, JSONObject().put("id", nextEvent++).put("kind", kind).put("label", label).put("amount", r2(amount))
                .put("fee", r2(fee)).put("date", now()).put("settled", settled))
        }

        fun entry(p: Points, kind: String, label: String, n: Int, direction: String, date: String = now()) {
            p.entries.add(0, JSONObject().put("id", nextEntry++).put("kind", kind).put("label", label).put("points", n)
                .put("direction", direction).put("date", date))
            if (direction == "in") { p.balance += n; p.earned += n } else { p.balance -= n; p.redeemed += n }
        }

        // The most the overdraft may lend: the tier's cap, or a share of the balance when that is less.
        fun maxLimit(a: Account) = od.getJSONObject("max_limit").optDouble(a.kycTier, 0.0)
        fun computedLimit(a: Account) = minOf(maxLimit(a),
            maxOf(od.getDouble("min_limit"), Math.floor(a.balance * od.getDouble("limit_share_of_balance") / 100) * 100))

        data.optJSONArray("overdrafts")?.let { arr ->
            for (i in 0 until arr.length()) arr.getJSONObject(i).let { o ->
                overdrafts[o.getString("msisdn")] = Overdraft().apply {
                    enrolled = true; limit = o.getDouble("limit"); outstanding = o.getDouble("outstanding")
                    drawnSince = LocalDate.now().minusDays(o.optLong("drawn_days_ago"))
                    events.add(JSONObject().put("id", nextEvent++).put("kind", "draw").put("label", "Overdraft used")
                        .put("amount", outstanding).put("fee", 0.0).put("date", drawnSince.toString()).put("settled", false))
                }
            }
        }
        data.optJSONArray("points_ledger")?.let { arr ->
            for (i in 0 until arr.length()) arr.getJSONObject(i).let { o ->
                entry(myPoints(o.getString("msisdn")), "earn", o.getString("label"), o.getInt("points"), "in",
                    LocalDate.now().minusDays(o.optLong("days_ago")).toString())
            }
        }

        // ── Savings ──
        s.route("GET", "/savings/products") { c -> c.me(); list(products) }
        s.route("GET", "/savings") { c -> list(mySavings(c.me()).map { it.json() }) }
        s.route("POST", "/savings/open") { c -> open(c.me(), c.str("code")).json() }

        fun account(a: Account, c: StandInServer.Call) =
            mySavings(a).firstOrNull { it.id == c.num("account_id").toInt() } ?: throw Fail(404, "No such savings account")

        s.route("POST", "/savings/deposit") { c ->
            val a = c.me()
            val acc = account(a, c)
            s.checkPin(a, c.str("pin"))
            val amount = r2(c.num("amount"))
            val name = acc.product.getString("name")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter the amount to deposit")
            val min = acc.product.getDouble("min_deposit")
            if (amount < min) throw Fail(400, "The least you can deposit into $name is ${kes(min)}")
            if (amount > a.balance) throw Fail(400, "Insufficient balance")
            a.balance = r2(a.balance - amount)
            acc.balance = r2(acc.balance + amount)
            acc.deposits++
            s.record(a, "savings_deposit", amount, 0.0, "out", name, "SAV${acc.id}", "Deposit to $name")
        }
        s.route("POST", "/savings/withdraw") { c ->
            val a = c.me()
            val acc = account(a, c)
            s.checkPin(a, c.str("pin"))
            val amount = r2(c.num("amount"))
            val name = acc.product.getString("name")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter the amount to withdraw")
            acc.lockUntil?.let { if (LocalDate.now().isBefore(it)) throw Fail(400, "$name is locked until $it") }
            if (amount > acc.balance) throw Fail(400, "That is more than your $name balance of ${kes(acc.balance)}")
            acc.balance = r2(acc.balance - amount)
            a.balance = r2(a.balance + amount)
            s.record(a, "savings_withdrawal", amount, 0.0, "in", name, "SAV${acc.id}", "Withdrawal from $name")
        }

        // ── Overdraft (BridgeBoost) ──
        fun statusJson(a: Account): JSONObject {
            val o = myOd(a)
            val due = o.drawnSince?.plusDays(od.getLong("term_days"))
            val available = if (o.enrolled) r2(maxOf(0.0, o.limit - o.outstanding)) else 0.0
            return JSONObject().put("enrolled", o.enrolled).put("limit", r2(o.limit)).put("outstanding", r2(o.outstanding))
                .put("available", available).put("due_amount", r2(o.outstanding))
                .put("due_date", if (o.outstanding > 0) due.toString() else JSONObject.NULL)
                .put("drawn_since", o.drawnSince?.toString() ?: JSONObject.NULL)
                .put("daily_fee_rate", od.getDouble("daily_fee_rate")).put("term_days", od.getInt("term_days"))
                .put("min_limit", od.getDouble("min_limit")).put("max_limit", maxLimit(a))
                .put("last_refresh", o.lastRefresh?.toString() ?: JSONObject.NULL)
                .put("can_refresh", o.enrolled && o.lastRefresh != LocalDate.now())
                .put("repaid_cycles", o.repaidCycles).put("currency", "KES")
        }
        s.route("GET", "/overdraft") { c -> statusJson(c.me()) }
        s.route("GET", "/boost/status") { c -> statusJson(c.me()) }
        s.route("GET", "/boost/statement") { c -> list(myOd(c.me()).events) }
        s.route("POST", "/overdraft/optin") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val limit = r2(c.num("limit"))
            val o = myOd(a)
            if (limit.isNaN() || limit <= 0) throw Fail(400, "Enter the limit you want")
            if (limit < od.getDouble("min_limit")) throw Fail(400, "The least limit is ${kes(od.getDouble("min_limit"))}")
            if (limit > maxLimit(a)) throw Fail(400, "The most you can get is ${kes(maxLimit(a))}")
            if (limit < o.outstanding) throw Fail(400, "You still owe ${kes(o.outstanding)}; the limit can't be below it")
            o.enrolled = true; o.limit = limit
            event(o, "limit", "Limit set to ${kes(limit)}", limit)
            statusJson(a)
        }
        s.route("POST", "/boost/optin") { c ->
            val a = c.me()
            val o = myOd(a)
            if (o.enrolled) throw Fail(409, "You are already on BridgeBoost")
            if (a.kycTier == "tier0" || !a.kycBasicDone) throw Fail(403, "Verify your identity before you opt in")
            // A new member starts on half the computed limit; refreshing raises it to the full one.
            o.enrolled = true; o.limit = maxOf(od.getDouble("min_limit"), Math.floor(computedLimit(a) / 200) * 100)
            event(o, "optin", "Opted in", o.limit)
            statusJson(a)
        }
        s.route("POST", "/boost/optout") { c ->
            val a = c.me()
            val o = myOd(a)
            if (!o.enrolled) throw Fail(409, "You are not on BridgeBoost")
            if (o.outstanding > 0) throw Fail(400, "Repay the ${kes(o.outstanding)} you owe before you opt out")
            o.enrolled = false; o.limit = 0.0
            event(o, "optout", "Opted out", 0.0)
            statusJson(a)
        }
        s.route("POST", "/boost/refresh") { c ->
            val a = c.me()
            val o = myOd(a)
            if (!o.enrolled) throw Fail(409, "Opt in to BridgeBoost first")
            if (o.lastRefresh == LocalDate.now()) throw Fail(429, "You can refresh your limit once a day")
            o.limit = maxOf(o.outstanding, computedLimit(a)); o.lastRefresh = LocalDate.now()
            event(o, "refresh", "Limit refreshed", o.limit)
            JSONObject().put("limit", o.limit)
        }

        // ── Boost hub ──
        val loanProducts = StandInServer.data("loans").getJSONArray("products").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // The wallet's active loan, rebuilt from the disbursements and repayments LoanRoutes records
        // (the same sums: the principal plus the product's interest and fee).
        fun activeLoan(a: Account): JSONObject? {
            for (d in a.txns.filter { it.optString("type") == "loan_disbursement" }) {
                val p = loanProducts.firstOrNull { it.getString("name") == d.optString("counterparty") } ?: continue
                val principal = d.getDouble("amount")
                val total = r2(principal + r2(principal * p.getDouble("interest_rate") / 100) + r2(principal * p.optDouble("fee_pct", 0.0) / 100))
                val ref = d.optString("counterparty_ref")
                val paid = a.txns.filter { it.optString("type") == "loan_repayment" && it.optString("counterparty_ref") == ref }
                    .sumOf { it.getDouble("amount") }
                if (total - paid > 0.005) {
                    val start = LocalDate.parse(d.getString("date").take(10))
                    val n = p.getLong("term_count")
                    val due = when (p.getString("frequency")) { "week" -> start.plusWeeks(n); "day" -> start.plusDays(n); else -> start.plusMonths(n) }
                    return JSONObject().put("loan_id", ref.removePrefix("LOAN").toInt()).put("outstanding", r2(total - paid))
                        .put("due_date", due.toString()).put("product", p)
                }
            }
            return null
        }
        s.route("GET", "/boost/dashboard") { c ->
            val a = c.me()
            val acc = mySavings(a).firstOrNull { it.product.getString("code") == "bridgeboost" } ?: open(a, "bridgeboost")
            val lock = mySavings(a).firstOrNull { it.product.getString("code") == "bridgelock90" }
            val loan = activeLoan(a)
            val boostProduct = loanProducts.minByOrNull { it.getDouble("max_amount") }!!
            val p = loan?.getJSONObject("product") ?: boostProduct
            val types = setOf("savings_deposit", "savings_withdrawal", "loan_disbursement", "loan_repayment")
            JSONObject().put("currency", "KES").put("savings_balance", r2(acc.balance)).put("savings_account_id", acc.id)
                .put("lock", lock?.let {
                    JSONObject().put("account_id", it.id).put("balance", r2(it.balance)).put("rate", it.product.getDouble("interest_rate"))
                        .put("maturity", it.lockUntil.toString()).put("count", it.deposits).put("lock_days", it.lockDays)
                } ?: JSONObject.NULL)
                .put("loan", JSONObject().put("has_active", loan != null).put("loan_id", loan?.getInt("loan_id") ?: 0)
                    .put("outstanding", loan?.getDouble("outstanding") ?: 0.0).put("limit", p.getDouble("max_amount"))
                    .put("available", if (loan != null) 0.0 else p.getDouble("max_amount"))
                    .put("due_date", loan?.getString("due_date") ?: JSONObject.NULL).put("product_code", p.getString("code"))
                    .put("min_amount", p.getDouble("min_amount")).put("max_amount", p.getDouble("max_amount")))
                .put("activity", list(a.txns.filter { it.optString("type") in types }.take(10).map {
                    JSONObject().put("date", it.getString("date")).put("type", it.getString("type"))
                        .put("narrative", it.optString("narrative")).put("amount", it.getDouble("amount"))
                        .put("direction", it.getString("direction"))
                }))
        }

        // ── BridgePoints ──
        fun pointsJson(a: Account): JSONObject {
            val p = myPoints(a.msisdn)
            return JSONObject().put("balance", p.balance).put("lifetime_earned", p.earned).put("lifetime_redeemed", p.redeemed)
                .put("earn_per_kes", pts.getDouble("earn_per_kes")).put("kes_per_point", pts.getDouble("kes_per_point"))
                .put("cash_value", r2(p.balance * pts.getDouble("kes_per_point"))).put("currency", "KES")
        }
        // The PIN and the points to spend, checked against the balance.
        fun spend(c: StandInServer.Call): Pair<Account, Int> {
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val n = c.num("points").let { if (it.isNaN()) 0 else it.toInt() }
            if (n <= 0) throw Fail(400, "Enter the points")
            val have = myPoints(a.msisdn).balance
            if (n > have) throw Fail(400, "You have only %,d points".format(have))
            return a to n
        }
        s.route("GET", "/points") { c -> pointsJson(c.me()) }
        s.route("GET", "/points/statement") { c ->
            val dir = if (c.str("kind") == "redemption") "out" else "in"
            list(myPoints(c.me().msisdn).entries.filter { it.getString("direction") == dir })
        }
        s.route("GET", "/points/calc") { c ->
            c.me()
            val amount = c.num("amount")
            JSONObject().put("points", if (amount.isNaN() || amount <= 0) 0 else Math.floor(amount * pts.getDouble("earn_per_kes")).toInt())
        }
        s.route("POST", "/points/redeem") { c ->
            val (a, n) = spend(c)
            if (n < pts.getInt("min_redeem")) throw Fail(400, "Redeem at least ${pts.getInt("min_redeem")} points")
            val cash = r2(n * pts.getDouble("kes_per_point"))
            entry(myPoints(a.msisdn), "redeem", "Redeemed for cash", n, "out")
            a.balance = r2(a.balance + cash)
            s.record(a, "points_redemption", cash, 0.0, "in", "BridgePoints", "PTS", "$n points redeemed")
            JSONObject().put("amount", cash).put("points", n)
        }
        s.route("POST", "/points/transfer") { c ->
            val to = c.str("msisdn").filter { it.isDigit() }.let { if (it.startsWith("0")) "254" + it.drop(1) else it }
            val target = s.accounts[to] ?: throw Fail(404, "No BridgePay wallet has the number $to")
            val (a, n) = spend(c)
            if (target === a) throw Fail(400, "You can't send points to yourself")
            entry(myPoints(a.msisdn), "transfer", "Sent to ${target.name}", n, "out")
            entry(myPoints(to), "transfer", "From ${a.name}", n, "in")
            pointsJson(a)
        }
        s.route("POST", "/points/donate") { c ->
            val cause = c.str("cause").trim()
            if (cause.isEmpty()) throw Fail(400, "Choose a cause")
            val (a, n) = spend(c)
            entry(myPoints(a.msisdn), "donate", "Donated to $cause", n, "out")
            pointsJson(a)
        }
        s.route("POST", "/points/pay") { c ->
            val code = c.str("short_code").trim()
            val merchant = merchants.optString(code).ifEmpty { throw Fail(404, "No merchant has the number $code") }
            val (a, n) = spend(c)
            val amount = r2(n * pts.getDouble("kes_per_point"))
            entry(myPoints(a.msisdn), "pay", "Paid $merchant", n, "out")
            JSONObject().put("amount", amount).put("merchant", merchant)
        }
    }
}
