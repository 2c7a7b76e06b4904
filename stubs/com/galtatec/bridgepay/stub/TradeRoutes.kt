/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 11's features — BridgeTrade:
 * opt-in with a CDS-style trading account, securities with prices and day change, each account's
 * watchlist, orders and holdings (a buy takes price × quantity + fee from the wallet, a sell pays the
 * proceeds less the fee back), the portfolio valued at current prices, and market events.
 * Data: trade.json (market status, securities, fee, events). */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.round

object TradeRoutes {
    /** One holding: units held and what they cost in total. */
    private class Lot(var quantity: Int, var cost: Double)

    fun install(s: StandInServer) {
        val trade = StandInServer.data("trade")
        val securities = trade.getJSONArray("securities").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Per account (by msisdn): the opt-in (source of funds, occupation, CDS account), the
        // watchlist, the holdings by security id and the orders (newest first).
        val optins = HashMap<String, JSONObject>()
        val watch = HashMap<String, LinkedHashSet<Int>>()
        val holdings = HashMap<String, LinkedHashMap<Int, Lot>>()
        val orders = HashMap<String, MutableList<JSONObject>>()

        fun r2(v: Double) = round(v * 100) / 100
        fun sec(id: Int) = securities.firstOrNull { it.getInt("id") == id } ?: throw Fail(404, "No such security")
        fun change(p: JSONObject) = r2((p.getDouble("price") - p.getDouble("prev_close")) / p.getDouble("prev_close") * 100)
        fun turnover(p: JSONObject) = p.getDouble("price") * p.getDouble("volume")
        fun secJson(a: StandInServer.Account, p: JSONObject) = JSONObject(p.toString())
            .put("change_pct", change(p)).put("turnover", turnover(p))
            .put("watched", watch[a.msisdn]?.contains(p.getInt("id")) == true)
        fun watchlist(a: StandInServer.Account) = list(watch[a.msisdn].orEmpty().map { secJson(a, sec(it)) })
        fun lots(a: StandInServer.Account) = holdings.getOrPut(a.msisdn) { LinkedHashMap() }
        fun optedIn(a: StandInServer.Account) = optins.containsKey(a.msisdn)

        fun portfolio(a: StandInServer.Account): JSONObject {
            val rows = lots(a).map { (id, lot) ->
                val p = sec(id)
                val value = r2(lot.quantity * p.getDouble("price"))
                JSONObject().put("id", id).put("ticker", p.getString("ticker")).put("name", p.getString("name"))
                    .put("quantity", lot.quantity).put("avg_cost", r2(lot.cost / lot.quantity)).put("price", p.getDouble("price"))
                    .put("value", value).put("cost", r2(lot.cost)).put("pnl", r2(value - lot.cost))
                    .put("pnl_pct", if (lot.cost > 0) r2((value - lot.cost) / lot.cost * 100) else 0.0).put("color", p.getString("color"))
            }
            val value = r2(rows.sumOf { it.getDouble("value") })
            val cost = r2(rows.sumOf { it.getDouble("cost") })
            return JSONObject().put("value", value).put("cost", cost).put("pnl", r2(value - cost))
                .put("pnl_pct", if (cost > 0) r2((value - cost) / cost * 100) else 0.0).put("holdings", list(rows))
        }

        s.route("GET", "/trade/status") { c ->
            val a = c.me()
            val p = portfolio(a)
            val optin = optins[a.msisdn]
            JSONObject().put("opted_in", optin != null).put("market_open", trade.getBoolean("market_open"))
                .put("market_status", trade.getString("market_status")).put("exchange", trade.getString("exchange"))
                .put("portfolio_value", p.getDouble("value")).put("portfolio_cost", p.getDouble("cost"))
                .put("pnl", p.getDouble("pnl")).put("pnl_pct", p.getDouble("pnl_pct"))
                .put("holdings_count", lots(a).size).put("watchlist_count", watch[a.msisdn].orEmpty().size)
                .put("pending_orders", orders[a.msisdn].orEmpty().count { it.getString("state") == "pending" })
                .put("currency", "KES").put("available", true).put("mode", "test").put("is_live", false)
                .put("message", optin?.let { "CDS account ${it.getString("cds_account")}" } ?: "")
        }

        s.route("POST", "/trade/optin") { c ->
            val a = c.me()
            val source = c.str("source_of_funds").trim()
            val occupation = c.str("occupation").trim()
            if (source.isEmpty() || occupation.isEmpty()) throw Fail(400, "Enter your source of funds and occupation")
            if (!c.body.optBoolean("accept_risk")) throw Fail(400, "Accept the risk disclosure to continue")
            val cds = optins[a.msisdn]?.getString("cds_account") ?: "CDS-${a.msisdn.takeLast(9)}"
            JSONObject().put("source_of_funds", source).put("occupation", occupation).put("cds_account", cds)
                .also { optins[a.msisdn] = it }
        }

        s.route("POST", "/trade/optout") { c ->
            val a = c.me()
            if (!optedIn(a)) throw Fail(400, "You have not opted in to BridgeTrade")
            if (lots(a).isNotEmpty()) throw Fail(400, "Sell your holdings before opting out")
            optins.remove(a.msisdn); watch.remove(a.msisdn)
            JSONObject().put("opted_in", false)
        }

        s.route("GET", "/trade/securities") { c ->
            val a = c.me()
            val q = c.str("search").trim().lowercase()
            val found = securities.filter { q.isEmpty() || q in it.getString("ticker").lowercase() || q in it.getString("name").lowercase() }
            list(when (c.str("filter")) {
                "gainers" -> found.filter { change(it) > 0 }.sortedByDescending { change(it) }
                "losers" -> found.filter { change(it) < 0 }.sortedBy { change(it) }
                "volumes" -> found.sortedByDescending { it.getDouble("volume") }
                "turnover" -> found.sortedByDescending { turnover(it) }
                else -> found
            }.map { secJson(a, it) })
        }

        s.route("GET", "/trade/watchlist") { c -> watchlist(c.me()) }
        s.route("POST", "/trade/watchlist") { c ->
            val a = c.me()
            val id = sec(c.num("security_id").toInt()).getInt("id")
            val set = watch.getOrPut(a.msisdn) { LinkedHashSet() }
            when (c.str("action")) {
                "add" -> set.add(id)
                "remove" -> set.remove(id)
                else -> throw Fail(400, "Unknown watchlist action")
            }
            watchlist(a)
        }

        s.route("GET", "/trade/portfolio") { c -> portfolio(c.me()) }
        s.route("GET", "/trade/events") { c -> c.me(); trade.getJSONArray("events") }

        s.route("POST", "/trade/orders") { c ->
            val a = c.me()
            if (!optedIn(a)) throw Fail(403, "Opt in to BridgeTrade before trading")
            s.checkPin(a, c.str("pin"))
            val p = sec(c.num("security_id").toInt())
            val qty = c.num("quantity").let { if (it.isNaN() || it < 1 || it != Math.floor(it)) throw Fail(400, "Enter a whole number of shares"); it.toInt() }
            val side = c.str("side")
            val amount = r2(qty * p.getDouble("price"))
            val fee = r2(max(trade.getDouble("fee_min"), amount * trade.getDouble("fee_pct") / 100))
            val id = p.getInt("id")
            val name = p.getString("name")
            val lot = lots(a)[id]
            when (side) {
                "buy" -> {
                    if (amount + fee > a.balance) throw Fail(400, "Insufficient balance: this order costs KES %,.2f".format(amount + fee))
                    a.balance = r2(a.balance - amount - fee)
                    lots(a).getOrPut(id) { Lot(0, 0.0) }.apply { quantity += qty; cost += amount + fee }
                    s.record(a, "trade_buy", amount, fee, "out", name, p.getString("ticker"), "Bought $qty ${p.getString("ticker")}")
                }
                "sell" -> {
                    if (lot == null || lot.quantity < qty) throw Fail(400, "You hold only ${lot?.quantity ?: 0} shares of $name")
                    if (fee > amount) throw Fail(400, "This sale would not cover the fee")
                    lot.cost -= lot.cost * qty / lot.quantity
                    lot.quantity -= qty
                    if (lot.quantity == 0) lots(a).remove(id)
                    a.balance = r2(a.balance + amount - fee)
                    s.record(a, "trade_sell", amount, fee, "in", name, p.getString("ticker"), "Sold $qty ${p.getString("ticker")}")
                }
                else -> throw Fail(400, "Choose buy or sell")
            }
            val list = orders.getOrPut(a.msisdn) { mutableListOf() }
            JSONObject().put("id", list.size + 1).put("name", name).put("ticker", p.getString("ticker")).put("side", side)
                .put("quantity", qty).put("price", p.getDouble("price")).put("total", if (side == "buy") amount + fee else amount - fee)
                .put("fee", fee).put("state", "filled")
                .put("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
                .also { list.add(0, it) }
        }
    }
}
