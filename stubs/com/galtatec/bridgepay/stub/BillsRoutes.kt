/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 6's features — service
 * payments from the catalog (home.json), the bundle catalogue and custom bundles, popular billers,
 * saved and frequent bills, home internet plans (bills.json), standing orders, and the cost
 * calculator, which prices sends, withdrawals and Lipa payments from the seed's one tariff. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject

object BillsRoutes {
    fun install(s: StandInServer) {
        val bills = StandInServer.data("bills")
        val catalog = StandInServer.data("home").getJSONArray("catalog")
        fun service(code: String): JSONObject? = (0 until catalog.length()).asSequence()
            .flatMap { i -> catalog.getJSONObject(i).getJSONArray("services").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .firstOrNull { it.getString("short_code") == code }
        /** Takes [amount] plus [fee] from the account after the PIN and balance checks. */
        fun charge(a: StandInServer.Account, pin: String, amount: Double, fee: Double) {
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter an amount")
            s.checkPin(a, pin)
            if (amount + fee > a.balance) throw Fail(402, "Insufficient balance: this needs KES %,.2f".format(amount + fee))
            a.balance -= amount + fee
        }
        s.route("POST", "/services/pay") { c ->
            val a = c.me()
            val svc = service(c.str("short_code")) ?: throw Fail(404, "Unknown business number")
            if (c.str("account").isBlank()) throw Fail(400, "Enter the ${svc.getString("account_label")}")
            val amount = c.num("amount")
            val fee = s.fee(svc.optString("kind", "paybill"), amount.takeIf { !it.isNaN() } ?: 0.0)
            charge(a, c.str("pin"), amount, fee)
            s.record(a, "payment", amount, fee, "out", svc.getString("name"), c.str("account"))
                .put("counterparty_name", svc.getString("name")).put("recipient", c.str("account"))
        }
        s.route("GET", "/bundles") { c -> c.me(); bills.getJSONArray("bundles") }
        fun quote(gb: Double, min: Int, sms: Int): JSONObject {
            val p = bills.getJSONObject("custom_prices")
            val parts = listOfNotNull("%.1f GB".format(gb).takeIf { gb > 0 }, "$min min".takeIf { min > 0 }, "$sms SMS".takeIf { sms > 0 })
            val price = gb * p.getDouble("per_gb") + min * p.getDouble("per_minute") + sms * p.getDouble("per_sms")
            return JSONObject().put("name", if (parts.isEmpty()) "Nothing selected" else "My bundle: " + parts.joinToString(" + "))
                .put("price", Math.round(price * 100) / 100.0)
        }
        s.route("GET", "/bundles/quote") { c ->
            c.me()
            quote(c.num("data_gb").takeIf { !it.isNaN() } ?: 0.0, c.query["minutes"]?.toIntOrNull() ?: 0, c.query["sms"]?.toIntOrNull() ?: 0)
        }
        s.route("POST", "/bundles/buy") { c ->
            val a = c.me()
            val target = c.str("target")
            if (!Regex("254\\d{9}").matches(target)) throw Fail(400, "Enter a valid number")
            val amount = c.num("amount")
            charge(a, c.str("pin"), amount, 0.0)
            s.record(a, "bundle", amount, 0.0, "out", c.str("name"), target).put("counterparty_name", c.str("name")).put("recipient", target)
        }

        // ── Cost calculator: every figure comes from s.fee, the seed's tariff ──
        val pay = StandInServer.data("pay")
        fun amountOf(c: StandInServer.Call): Double =
            c.num("amount").takeIf { !it.isNaN() && it > 0 } ?: throw Fail(400, "Enter an amount")
        s.route("GET", "/cost/estimate") { c ->
            c.me()
            val amt = amountOf(c)
            val send = s.fee("send", amt)
            val withdraw = s.fee("withdraw", amt)
            // Sending to an unregistered number also pays for the recipient's cash-out.
            val sendUnreg = send + withdraw
            // The largest sum a balance of [amt] can withdraw at an agent, fee included.
            var maxOut = 0.0
            var x = Math.floor(amt)
            while (x > 0) { if (x + runCatching { s.fee("withdraw", x) }.getOrDefault(Double.MAX_VALUE) <= amt) { maxOut = x; break }; x -= 1.0 }
            val plusWithdraw = amt + withdraw
            JSONObject().put("amount", amt).put("send_registered", send).put("send_unregistered", sendUnreg)
                .put("withdraw_agent", withdraw).put("max_withdrawable_agent", maxOut).put("atm_withdrawal", withdraw)
                .put("min_balance_send_registered", amt + send).put("min_balance_send_unregistered", amt + sendUnreg)
                .put("amount_plus_withdraw", plusWithdraw).put("amount_plus_withdraw_and_send", plusWithdraw + s.fee("send", plusWithdraw))
        }
        s.route("GET", "/cost/lipa") { c ->
            c.me()
            val code = c.str("short_code")
            val amt = amountOf(c)
            val (name, kind) = pay.getJSONObject("paybills").optString(code).ifBlank { null }?.let { it to "paybill" }
                ?: pay.getJSONObject("tills").optString(code).ifBlank { null }?.let { it to "buygoods" }
                ?: service(code)?.let { it.getString("name") to "paybill" }
                ?: throw Fail(404, "No business has the number $code")
            val fee = s.fee(kind, amt)
            JSONObject().put("name", name).put("kind_label", if (kind == "paybill") "Pay bill" else "Till").put("short_code", code)
                .put("amount", amt).put("fee", fee).put("total", amt + fee)
        }

        // ── Bill manager: popular billers, saved bills per account, frequents from paid bills ──
        val billers = bills.getJSONArray("billers")
        fun billerNamed(code: String): String? = (0 until billers.length()).map { billers.getJSONObject(it) }
            .firstOrNull { it.getString("short_code") == code }?.getString("name")
            ?: pay.getJSONObject("paybills").optString(code).ifBlank { null }
        fun colorOf(code: String): String = (0 until billers.length()).map { billers.getJSONObject(it) }
            .firstOrNull { it.getString("short_code") == code }?.getString("color") ?: "#5B6470"
        val saved = HashMap<String, MutableList<JSONObject>>()
        var nextBill = 1
        s.route("GET", "/bills/billers") { c -> c.me(); billers }
        s.route("GET", "/bills") { c ->
            val a = c.me()
            val frequent = a.txns.filter { it.getString("type") == "paybill" }
                .groupBy { it.getString("counterparty_ref") to it.optString("narrative").removePrefix("Account ") }
                .map { (k, ts) ->
                    JSONObject().put("name", ts.first().getString("counterparty")).put("paybill", k.first).put("account", k.second)
                        .put("count", ts.size).put("color", colorOf(k.first))
                }.sortedByDescending { it.getInt("count") }
            JSONObject().put("saved", list(saved[a.msisdn].orEmpty())).put("frequent", list(frequent))
        }
        s.route("POST", "/bills") { c ->
            val a = c.me()
            val name = c.str("name"); val code = c.str("paybill"); val account = c.str("account")
            if (name.isBlank()) throw Fail(400, "Give the bill a name")
            val biller = billerNamed(code) ?: throw Fail(404, "No business has the pay bill number $code")
            if (account.isBlank()) throw Fail(400, "Enter the account number")
            val mine = saved.getOrPut(a.msisdn) { mutableListOf() }
            if (mine.any { it.getString("paybill") == code && it.getString("account") == account }) throw Fail(409, "This bill is already saved")
            val amount = c.num("amount").takeIf { !it.isNaN() && it >= 0 } ?: 0.0
            JSONObject().put("id", nextBill++).put("name", name).put("paybill", code).put("account", account)
                .put("amount", amount).put("biller_name", biller).put("color", colorOf(code)).also { mine.add(it) }
        }
        s.route("POST", "/bills/delete") { c ->
            val mine = saved.getOrPut(c.me().msisdn) { mutableListOf() }
            if (!mine.removeIf { it.getInt("id") == c.num("id").toInt() }) throw Fail(404, "No such saved bill")
            JSONObject()
        }

        // ── Home internet: plans by category; subscribing charges the plan's price ──
        val internet = bills.getJSONArray("internet")
        s.route("GET", "/internet") { c ->
            c.me()
            list((0 until internet.length()).map { i ->
                val cat = JSONObject(internet.getJSONObject(i).toString())
                cat.getJSONArray("plans").let { p -> (0 until p.length()).forEach { p.getJSONObject(it).put("category", cat.getString("key")) } }
                cat
            })
        }
        s.route("POST", "/internet/subscribe") { c ->
            val a = c.me()
            val id = c.num("plan_id").toInt()
            val plan = (0 until internet.length()).flatMap { i -> internet.getJSONObject(i).getJSONArray("plans").let { p -> (0 until p.length()).map { p.getJSONObject(it) } } }
                .firstOrNull { it.getInt("id") == id } ?: throw Fail(404, "No such internet plan")
            val account = c.str("account")
            if (account.isBlank()) throw Fail(400, "Enter the account or phone number for the installation")
            val price = plan.getDouble("price")
            charge(a, c.str("pin"), price, 0.0)
            s.record(a, "internet", price, 0.0, "out", plan.getString("name"), account, "${plan.getString("speed")} per ${plan.getString("period")}")
        }

        // ── Standing orders (Ratiba): kept per account; created, listed and cancelled ──
        val orders = HashMap<String, MutableList<JSONObject>>()
        var nextOrder = 1
        val periods = mapOf("daily" to 1L, "weekly" to 7L, "monthly" to 30L)
        s.route("GET", "/ratiba") { c -> list(orders[c.me().msisdn].orEmpty()) }
        s.route("POST", "/ratiba") { c ->
            val a = c.me()
            val kind = c.str("kind"); val ref = c.str("ref"); val freq = c.str("frequency")
            val amount = c.num("amount")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter an amount")
            val days = periods[freq] ?: throw Fail(400, "Choose how often to pay")
            val to = when (kind) {
                "send" -> s.accounts[ref]?.takeIf { it !== a }?.name ?: throw Fail(404, "No wallet is registered to $ref")
                "paybill" -> pay.getJSONObject("paybills").optString(ref).ifBlank { null } ?: throw Fail(404, "No business has the pay bill number $ref")
                "buygoods" -> pay.getJSONObject("tills").optString(ref).ifBlank { null } ?: throw Fail(404, "No shop has the till number $ref")
                "airtime" -> ref.takeIf { Regex("254[71]\\d{8}").matches(it) } ?: throw Fail(400, "Enter a valid mobile number")
                else -> throw Fail(400, "Choose what to pay")
            }
            if (kind == "paybill" && c.str("account").isBlank()) throw Fail(400, "Enter the account number")
            val mine = orders.getOrPut(a.msisdn) { mutableListOf() }
            JSONObject().put("id", nextOrder++).put("name", c.str("name").ifBlank { to }).put("kind", kind).put("ref", ref)
                .put("account", c.str("account")).put("amount", amount).put("frequency", freq)
                .put("next_run", java.time.LocalDate.now().plusDays(days).toString()).put("run_count", 0).also { mine.add(it) }
        }
        s.route("POST", "/ratiba/cancel") { c ->
            val mine = orders.getOrPut(c.me().msisdn) { mutableListOf() }
            if (!mine.removeIf { it.getInt("id") == c.num("id").toInt() }) throw Fail(404, "No such standing order")
            JSONObject()
        }
    }
}
