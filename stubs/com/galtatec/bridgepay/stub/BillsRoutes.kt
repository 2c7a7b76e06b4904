/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 6's features — service
 * payments from the catalog (home.json), the bundle catalogue and custom bundles (bills.json). */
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
    }
}
