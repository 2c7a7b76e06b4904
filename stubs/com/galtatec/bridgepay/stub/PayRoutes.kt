/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 5's features (send, withdraw,
 * pay bill, buy goods, airtime, favourites, reversal requests, receipts, merchant charge requests).
 * Tills, pay bills, agents and ATMs come from pay.json beside it. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject

object PayRoutes {
    fun install(s: StandInServer) {
        val cat = StandInServer.data("pay")
        fun named(kind: String, ref: String): String? = cat.getJSONObject(kind).optString(ref).ifBlank { null }
        // Per-account state of this server instance.
        val favourites = HashMap<String, MutableList<JSONObject>>()
        val reports = HashMap<String, MutableMap<String, String>>()

        /** Takes [amount] and its fee from [a] after the PIN and balance checks, and records it. */
        fun pay(c: StandInServer.Call, a: Account, type: String, amount: Double, counterparty: String, ref: String,
                narrative: String = ""): JSONObject {
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter an amount")
            s.checkPin(a, c.str("pin"))
            val fee = s.fee(type, amount)
            if (amount + fee > a.balance) throw Fail(402, "Insufficient balance: this needs KES %,.2f".format(amount + fee))
            a.balance -= amount + fee
            return s.record(a, type, amount, fee, "out", counterparty, ref, narrative)
        }

        s.route("POST", "/send") { c ->
            val a = c.me()
            val to = c.str("to")
            val b = s.accounts[to]?.takeIf { it.pin.isNotEmpty() } ?: throw Fail(404, "No wallet is registered to $to")
            if (b === a) throw Fail(400, "You cannot send money to yourself")
            val t = pay(c, a, "send", c.num("amount"), b.name, to, c.str("narrative"))
            b.balance += t.getDouble("amount")
            s.record(b, "receive", t.getDouble("amount"), 0.0, "in", a.name, a.msisdn, c.str("narrative"))
            t
        }
        s.route("POST", "/withdraw") { c ->
            val ref = c.str("agent")
            val name = named("agents", ref) ?: named("atms", ref) ?: throw Fail(404, "No agent or ATM has the number $ref")
            pay(c, c.me(), "withdraw", c.num("amount"), name, ref)
        }
        s.route("POST", "/paybill") { c ->
            val ref = c.str("paybill")
            val name = named("paybills", ref) ?: throw Fail(404, "No business has the pay bill number $ref")
            if (c.str("account").isBlank()) throw Fail(400, "Enter the account number")
            pay(c, c.me(), "paybill", c.num("amount"), name, ref, "Account ${c.str("account")}")
        }
        s.route("POST", "/buygoods") { c ->
            val ref = c.str("till")
            val name = named("tills", ref) ?: throw Fail(404, "No shop has the till number $ref")
            pay(c, c.me(), "buygoods", c.num("amount"), name, ref)
        }
        s.route("POST", "/airtime") { c ->
            val to = c.str("msisdn")
            if (!Regex("254[71]\\d{8}").matches(to)) throw Fail(400, "Enter a valid mobile number")
            val amount = c.num("amount")
            if (amount < 10) throw Fail(400, "The minimum top-up is KES 10")
            pay(c, c.me(), "airtime", amount, if (to == c.me().msisdn) "My airtime" else "Airtime $to", to)
        }

        fun favs(a: Account) = favourites.getOrPut(a.msisdn) { mutableListOf() }
        s.route("GET", "/favourites") { c -> list(favs(c.me())) }
        s.route("POST", "/favourites") { c ->
            val l = favs(c.me())
            val (type, ref, name) = listOf(c.str("type"), c.str("ref"), c.str("name"))
            if (ref.isBlank() || name.length !in 3..22) throw Fail(400, "Enter a number and a name of 3 to 22 characters")
            // Saving the same kind and number again renames it.
            l.removeIf { it.getString("type") == type && it.getString("ref") == ref }
            l.add(JSONObject().put("id", l.size + 1).put("type", type).put("ref", ref).put("name", name).put("saved", true))
            list(l)
        }
        s.route("POST", "/favourites/delete") { c ->
            val l = favs(c.me())
            if (!l.removeIf { it.getString("type") == c.str("type") && it.getString("ref") == c.str("ref") })
                throw Fail(404, "No such favourite")
            list(l)
        }

        s.route("POST", "/txn/report") { c ->
            val a = c.me()
            val code = c.str("code")
            // A fraud report may name no transaction; any code it names must be this wallet's.
            if ((code.isNotBlank() || c.str("reason") != "fraud") && a.txns.none { it.getString("code") == code })
                throw Fail(404, "No transaction $code on this wallet")
            if (c.str("reason").isBlank()) throw Fail(400, "Choose a reason")
            val mine = reports.getOrPut(a.msisdn) { HashMap() }
            if (code.isNotBlank() && code in mine) throw Fail(409, "A request for $code was already filed (${mine[code]})")
            val ref = "RV" + (1000 + reports.values.sumOf { it.size })
            mine[code] = ref
            JSONObject().put("reference", ref).put("code", code)
        }

        fun txn(c: StandInServer.Call): JSONObject {
            val code = c.path.split('/')[2]
            return c.me().txns.firstOrNull { it.getString("code") == code } ?: throw Fail(404, "No receipt $code")
        }
        fun lines(t: JSONObject, a: Account) = listOf(
            "BridgePay receipt", "Code: ${t.getString("code")}", "Date: ${t.getString("date")}",
            "Type: ${t.getString("type")}", "Wallet: ${a.name} ${a.msisdn}",
            (if (t.getString("direction") == "in") "From: " else "To: ") + t.getString("counterparty") + " " + t.optString("counterparty_ref"),
            "Amount: KES %,.2f".format(t.getDouble("amount")), "Fee: KES %,.2f".format(t.getDouble("fee")),
            "Total: KES %,.2f".format(t.getDouble("total")), "Status: ${t.getString("state")}",
            "Keep this receipt for your records.", "Questions? Call BridgePay care on 100.")
        s.route("GET", "/receipt/*") { c ->
            val t = txn(c)
            val rows = lines(t, c.me()).joinToString("") { "<p>" + it.replace("&", "&amp;").replace("<", "&lt;") + "</p>" }
            StandInServer.Raw("text/html; charset=utf-8", "<!doctype html><html><body>$rows</body></html>".toByteArray())
        }
        s.route("GET", "/receipt/*/pdf") { c -> StandInServer.Raw("application/pdf", pdf(lines(txn(c), c.me()))) }

        // A merchant asks a wallet holder to authorise a charge; the app shows it as a prompt.
        s.route("POST", "/charges/request") { c ->
            val a = s.accounts[c.str("msisdn")] ?: throw Fail(404, "No wallet for this number")
            val amount = c.num("amount")
            if (amount.isNaN() || amount <= 0 || c.str("merchant").isBlank()) throw Fail(400, "Give a merchant and an amount")
            val ch = JSONObject().put("ref", "CH" + (1000 + a.charges.size + a.txns.size)).put("amount", amount)
                .put("reference", c.str("reference")).put("merchant", c.str("merchant"))
            a.charges.add(ch)
            ch
        }
    }

    /** A one-page PDF with [lines] of text in Helvetica, written by hand (objects, xref table, trailer). */
    fun pdf(lines: List<String>): ByteArray {
        fun esc(t: String) = t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").filter { it.code in 32..126 }
        val text = "BT /F1 12 Tf 72 760 Td 16 TL\n" + lines.joinToString("\n") { "(${esc(it)}) Tj T*" } + "\nET"
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }
}
