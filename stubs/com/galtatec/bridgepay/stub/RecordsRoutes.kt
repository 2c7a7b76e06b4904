/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 7's features. Money requests kept
 * between the server's accounts; statements, their page and PDF, spend summaries, all built from each
 * account's recorded transactions; statement codes issued and verified. Spend categories come from
 * records.json beside it. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalDateTime

object RecordsRoutes {
    fun install(s: StandInServer) {
        val categories = StandInServer.data("records").getJSONObject("categories")
        // State of this server instance: the requests between its accounts and the statements it issued.
        val requests = mutableListOf<JSONObject>()
        val issued = HashMap<String, JSONObject>()

        fun view(r: JSONObject, me: Account): JSONObject {
            val incoming = r.getString("payer") == me.msisdn
            val other = s.accounts[if (incoming) r.getString("requester") else r.getString("payer")]
            return JSONObject().put("id", r.getInt("id")).put("direction", if (incoming) "in" else "out")
                .put("amount", r.getDouble("amount")).put("counterparty", other?.name ?: "")
                .put("narrative", r.getString("note")).put("state", r.getString("state"))
        }
        s.route("GET", "/requests") { c ->
            val a = c.me()
            JSONObject().put("incoming", list(requests.filter { it.getString("payer") == a.msisdn }.map { view(it, a) }))
                .put("outgoing", list(requests.filter { it.getString("requester") == a.msisdn }.map { view(it, a) }))
        }
        s.route("POST", "/requests") { c ->
            val a = c.me()
            val payer = c.str("payer")
            val b = s.accounts[payer]?.takeIf { it.pin.isNotEmpty() } ?: throw Fail(404, "No wallet is registered to $payer")
            if (b === a) throw Fail(400, "You cannot request money from yourself")
            val amount = c.num("amount")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter an amount")
            val r = JSONObject().put("id", requests.size + 1).put("requester", a.msisdn).put("payer", payer)
                .put("amount", amount).put("note", c.str("note")).put("state", "pending")
            requests.add(r)
            view(r, a)
        }
        fun pending(c: StandInServer.Call): JSONObject {
            val id = c.num("id").toInt()
            val r = requests.firstOrNull { it.getInt("id") == id && it.getString("payer") == c.me().msisdn }
                ?: throw Fail(404, "No such request")
            if (r.getString("state") != "pending") throw Fail(409, "This request is already ${r.getString("state")}")
            return r
        }
        s.route("POST", "/requests/pay") { c ->
            val a = c.me()
            val r = pending(c)
            s.checkPin(a, c.str("pin"))
            val amount = r.getDouble("amount")
            val fee = s.fee("send", amount)
            if (amount + fee > a.balance) throw Fail(402, "Insufficient balance: this needs KES %,.2f".format(amount + fee))
            val b = s.accounts.getValue(r.getString("requester"))
            a.balance -= amount + fee
            b.balance += amount
            r.put("state", "paid")
            s.record(b, "receive", amount, 0.0, "in", a.name, a.msisdn, r.getString("note"))
            s.record(a, "request", amount, fee, "out", b.name, b.msisdn, r.getString("note"))
        }
        s.route("POST", "/requests/decline") { c -> pending(c).put("state", "declined").let { view(it, c.me()) } }

        /** The account's transactions of the last [days] days, newest first. */
        fun since(a: Account, days: Int): List<JSONObject> {
            if (days !in 1..366) throw Fail(400, "Choose a period of 1 to 366 days")
            val from = LocalDate.now().minusDays(days.toLong() - 1).atStartOfDay()
            return a.txns.filter { LocalDateTime.parse(it.getString("date").replace(' ', 'T')) >= from }
        }
        s.route("GET", "/statement") { c -> list(since(c.me(), c.num("days").toInt())) }
        s.route("GET", "/spend") { c ->
            val out = since(c.me(), c.num("days").toInt()).filter { it.getString("direction") == "out" }
            val by = out.groupBy { categories.optString(it.getString("type"), "Other") }
                .map { (k, v) -> k to v.sumOf { it.getDouble("total") } }.sortedByDescending { it.second }
            JSONObject().put("total", by.sumOf { it.second })
                .put("categories", list(by.map { JSONObject().put("category", it.first).put("amount", it.second) }))
        }

        /** Issues a statement of [days] days for [a]: its code, period, totals and rows. */
        fun issue(a: Account, days: Int): JSONObject {
            val rows = since(a, days)
            val code = "ST" + java.util.UUID.randomUUID().toString().replace("-", "").take(8).uppercase()
            val st = JSONObject().put("code", code).put("mobile", a.msisdn).put("name", a.name)
                .put("period", "${LocalDate.now().minusDays(days.toLong() - 1)} to ${LocalDate.now()}")
                .put("total_in", rows.filter { it.getString("direction") == "in" }.sumOf { it.getDouble("total") })
                .put("total_out", rows.filter { it.getString("direction") == "out" }.sumOf { it.getDouble("total") })
                .put("rows", list(rows))
            issued[code] = st
            return st
        }
        fun lines(st: JSONObject): List<String> {
            val rows = st.getJSONArray("rows")
            return listOf("BridgePay wallet statement", "Statement code: ${st.getString("code")}",
                "Name: ${st.getString("name")}", "Mobile: ${st.getString("mobile")}", "Period: ${st.getString("period")}",
                "Total paid in: KES %,.2f".format(st.getDouble("total_in")),
                "Total paid out: KES %,.2f".format(st.getDouble("total_out")), "") +
                List(rows.length()) { rows.getJSONObject(it) }.map {
                    "${it.getString("date")}  ${it.getString("code")}  ${it.getString("type")}  ${it.getString("counterparty")}  " +
                        (if (it.getString("direction") == "in") "+" else "-") + "%,.2f".format(it.getDouble("total"))
                } + listOf("", "Verify this statement in the BridgePay app with its code and totals.",
                "Questions? Call BridgePay care on 100.")
        }
        s.route("GET", "/statement/view") { c ->
            val html = lines(issue(c.me(), c.num("days").toInt()))
                .joinToString("") { "<p>" + it.replace("&", "&amp;").replace("<", "&lt;") + "</p>" }
            StandInServer.Raw("text/html; charset=utf-8", "<!doctype html><html><body>$html</body></html>".toByteArray())
        }
        s.route("GET", "/statement/pdf") { c ->
            StandInServer.Raw("application/pdf", PayRoutes.pdf(lines(issue(c.me(), c.num("days").toInt()))))
        }
        s.route("POST", "/statement/email") { c ->
            val email = c.str("email").trim()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "Enter a valid email address")
            val st = issue(c.me(), c.num("days").toInt())
            JSONObject().put("email", email).put("code", st.getString("code"))
        }
        s.route("POST", "/statement/verify") { c ->
            fun amount(k: String) = c.str(k).replace(",", "").toDoubleOrNull() ?: throw Fail(400, "Enter the totals as amounts")
            val st = issued[c.str("code").trim().uppercase()]
            val id = c.str("national_id")
            val known = st?.let { s.accounts[it.getString("mobile")]?.kycFields?.get("id_number") }
            val ok = st != null && Math.abs(st.getDouble("total_in") - amount("total_in")) < 0.005 &&
                Math.abs(st.getDouble("total_out") - amount("total_out")) < 0.005 &&
                (id.isBlank() || known == null || known.equals(id, true))
            if (!ok) JSONObject().put("valid", false)
                .put("message", "This statement was not issued by BridgePay with these details.")
            else JSONObject().put("valid", true).put("message", "This is a genuine BridgePay statement.")
                .put("mobile", st!!.getString("mobile")).put("period", st.getString("period"))
                .put("total_in", st.getDouble("total_in")).put("total_out", st.getDouble("total_out"))
        }
    }
}
