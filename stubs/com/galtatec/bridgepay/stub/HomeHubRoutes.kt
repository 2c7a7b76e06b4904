/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 4's features — promos, the
 * per-account notifications, the service catalog and the Bria assistant. Data: home.json. */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject

object HomeHubRoutes {
    fun install(s: StandInServer) {
        val home = StandInServer.data("home")
        val promos = home.getJSONArray("promos").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Per account: its notifications (newest first) and the transaction codes already announced.
        val inbox = HashMap<String, MutableList<JSONObject>>()
        val announced = HashMap<String, MutableSet<String>>()

        fun now() = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        fun money(v: Double) = "KES %,.2f".format(v)

        /** The account's notifications: the seeded ones, then one for every transaction not yet announced. */
        fun notes(a: StandInServer.Account): MutableList<JSONObject> {
            val box = inbox.getOrPut(a.msisdn) {
                val seed = home.getJSONArray("notifications")
                (0 until seed.length()).map { JSONObject(seed.getJSONObject(it).toString()).put("read", false).put("date", now()) }
                    .reversed().toMutableList()
            }
            val seen = announced.getOrPut(a.msisdn) { HashSet() }
            a.txns.reversed().filter { seen.add(it.getString("code")) }.forEach { t ->
                val incoming = t.optString("direction") == "in"
                box.add(0, JSONObject().put("title", if (incoming) "Money received" else "Payment sent")
                    .put("body", "${money(t.getDouble("amount"))} ${if (incoming) "from" else "to"} ${t.optString("counterparty")}. Ref ${t.getString("code")}")
                    .put("category", "transaction").put("icon", if (incoming) "in" else "out").put("route", "history")
                    .put("ref", t.getString("code")).put("date", t.optString("date", now())).put("read", false))
            }
            box.forEachIndexed { i, n -> n.put("id", box.size - i) }
            return box
        }

        s.route("GET", "/promos") { c ->
            val at = c.query["placement"].orEmpty()
            list(promos.filter { at.isEmpty() || it.optString("placement") == at }.map { p ->
                JSONObject().apply { listOf("id", "image_url", "title", "subtitle", "redirect_type", "redirect_payload").forEach { put(it, p.get(it)) } }
            })
        }
        s.route("GET", "/promos/*") { c ->
            val id = c.path.substringAfterLast('/').toIntOrNull()
            promos.firstOrNull { it.getInt("id") == id } ?: throw Fail(404, "This offer has ended")
        }

        s.route("GET", "/notifications") { c ->
            val box = notes(c.me())
            JSONObject().put("items", list(box)).put("unread", box.count { !it.getBoolean("read") })
        }
        s.route("GET", "/notifications/unread") { c -> JSONObject().put("unread", notes(c.me()).count { !it.getBoolean("read") }) }
        s.route("POST", "/notifications/read-all") { c ->
            notes(c.me()).forEach { it.put("read", true) }
            JSONObject().put("unread", 0)
        }

        s.route("GET", "/services/catalog") { c -> c.me(); home.getJSONArray("catalog") }

        s.route("GET", "/bria/intro") { c ->
            val a = c.me()
            JSONObject().put("greeting", "Hi ${a.name.substringBefore(' ')}, I'm Bria.")
                .put("subtitle", "Ask me about your balance, your transactions or your limits.")
                .put("suggestions", home.getJSONArray("bria_suggestions"))
        }
        s.route("POST", "/bria/ask") { c ->
            val a = c.me()
            val q = c.str("question").trim().lowercase()
            if (q.isEmpty()) throw Fail(400, "Ask me something")
            val tier = s.seed.getJSONObject("kyc_tiers").getJSONObject(a.kycTier)
            val outs = a.txns.filter { it.optString("direction") == "out" }
            val answer = when {
                "balance" in q || "how much do i have" in q -> "Your balance is ${money(a.balance)}."
                "spen" in q -> if (outs.isEmpty()) "You haven't spent anything yet."
                    else "You have spent ${money(outs.sumOf { it.getDouble("total") })} in ${outs.size} payment${if (outs.size == 1) "" else "s"}."
                "transaction" in q || "last" in q || "recent" in q || "history" in q ->
                    if (a.txns.isEmpty()) "You have no transactions yet."
                    else "Your last transactions:\n" + a.txns.take(3).joinToString("\n") { t ->
                        "${if (t.optString("direction") == "in") "+" else "-"}${money(t.getDouble("amount"))} ${t.optString("counterparty")} (${t.optString("date")})"
                    }
                "limit" in q -> "Your account is ${tier.getString("label")}: you can send up to ${money(tier.getDouble("daily_send"))} a day " +
                    "and hold up to ${money(tier.getDouble("max_balance"))}."
                "send" in q -> "Tap Send Money on home, enter the number and amount, then confirm with your PIN. " +
                    "You can send up to ${money(minOf(a.balance, tier.getDouble("single_txn")))} right now."
                else -> "I can tell you your balance, your recent transactions, your spending and your limits."
            }
            JSONObject().put("answer", answer).put("suggestions", home.getJSONArray("bria_suggestions"))
        }
    }
}
