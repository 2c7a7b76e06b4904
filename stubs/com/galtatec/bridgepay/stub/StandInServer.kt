/*
 * Stand-in for the wallet server that BridgePayApi talks to (the real one can't be had here).
 * A small HTTP/JSON server on 127.0.0.1 (JDK com.sun.net.httpserver, org.json, in-memory state),
 * serving only the endpoints BridgePayApi calls and doing their work on the input: accounts with
 * PINs and balances, transactions and charges. Catalog data is seeded from seed.json beside it.
 * Replies use BridgePayApi's envelope: {"ok":true,"data":…} or {"ok":false,"message":…}.
 */
package com.galtatec.bridgepay.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class StandInServer(seed: JSONObject = defaultSeed()) {
    class Fail(val status: Int, message: String) : Exception(message)

    /** A reply that is not an envelope: a page or a file, sent as is. */
    class Raw(val type: String, val bytes: ByteArray)

    /** One wallet holder. */
    class Account(val msisdn: String, var name: String, var pin: String, var balance: Double) {
        var kycTier = "tier1"
        var kycBasicDone = true
        var otp: String? = null
        val kycFields = HashMap<String, String>()
        val kycDocs = HashSet<String>()
        /** The KYC application in progress: id, state (draft, submitted), target tier. */
        var kycApp: JSONObject? = null
        var quickActions: List<String> = emptyList()
        /** The profile photo (base64), set by issue 14's profile route. */
        var avatar = ""
        val txns = mutableListOf<JSONObject>()
        val charges = mutableListOf<JSONObject>()
        fun wallet() = JSONObject().put("msisdn", msisdn).put("name", name).put("balance", balance)
            .put("available_balance", balance).put("currency", "KES").put("kyc_tier", kycTier)
            .put("state", "active").put("kyc_basic_done", kycBasicDone).put("avatar", avatar)
    }

    class Call(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject, val account: Account?) {
        fun str(k: String): String = body.optString(k, query[k] ?: "")
        fun num(k: String): Double = body.optDouble(k, query[k]?.toDoubleOrNull() ?: Double.NaN)
        fun me(): Account = account ?: throw Fail(401, "Session expired, please sign in again")
        /** Fields that go beside "data" at the top level of the reply envelope. */
        val extra = JSONObject()
    }

    val accounts = LinkedHashMap<String, Account>()
    val tokens = HashMap<String, Account>()
    val seed = seed
    private val routes = HashMap<String, (Call) -> Any?>()
    private lateinit var http: HttpServer
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/api/pay/v1"

    init {
        seed.optJSONArray("accounts")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let {
                accounts[it.getString("msisdn")] = Account(it.getString("msisdn"), it.getString("name"),
                    it.getString("pin"), it.getDouble("balance")).apply {
                    kycTier = it.optString("kyc_tier", "tier1"); kycBasicDone = it.optBoolean("kyc_basic_done", true)
                }
            }
        }
        Routes.install(this)
    }

    fun route(method: String, path: String, handler: (Call) -> Any?) { routes["$method $path"] = handler }

    /** A signed-in session for [msisdn], as a login would give. */
    fun issueToken(msisdn: String): String = UUID.randomUUID().toString().also { tokens[it] = accounts.getValue(msisdn) }

    fun start(port: Int = 0): StandInServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/api/pay/v1") { ex -> handle(ex) }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, env) = try {
            val path = ex.requestURI.path.removePrefix("/api/pay/v1")
            val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = ex.requestBody.bufferedReader().readText()
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            // Links opened outside the client (receipt pages and PDFs) carry the token in the query.
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: query["token"]
            val handler = synchronized(this) { routes["${ex.requestMethod} $path"] }
                ?: routes.entries.firstOrNull { (k, _) -> matches(k, "${ex.requestMethod} $path") }?.value
                ?: throw Fail(404, "No such endpoint: $path")
            val call = Call(ex.requestMethod, path, query, body, token?.let { tokens[it] })
            val data = synchronized(this) { handler(call) }
            if (data is Raw) {
                ex.responseHeaders.add("Content-Type", data.type)
                ex.sendResponseHeaders(200, data.bytes.size.toLong())
                ex.responseBody.use { it.write(data.bytes) }
                return
            }
            val env = JSONObject().put("ok", true).put("data", data ?: JSONObject.NULL)
            call.extra.keys().forEach { env.put(it, call.extra.get(it)) }
            200 to env
        } catch (f: Fail) {
            f.status to JSONObject().put("ok", false).put("message", f.message)
        } catch (e: Exception) {
            400 to JSONObject().put("ok", false).put("message", "Bad request: ${e.message}")
        }
        val bytes = env.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A star segment of a route key takes any one segment there (the i18n packs, receipt codes). */
    private fun matches(key: String, actual: String): Boolean {
        val k = key.split('/'); val a = actual.split('/')
        return key.contains('*') && k.size == a.size && k.indices.all { k[it] == "*" || k[it] == a[it] }
    }

    /** Records a transaction for [a] and returns it. */
    fun record(a: Account, type: String, amount: Double, fee: Double, direction: String, counterparty: String,
               counterpartyRef: String = "", narrative: String = ""): JSONObject {
        val t = JSONObject().put("code", "BP" + UUID.randomUUID().toString().replace("-", "").take(8).uppercase())
            .put("type", type).put("amount", amount).put("fee", fee).put("total", amount + fee).put("state", "completed")
            .put("counterparty", counterparty).put("counterparty_ref", counterpartyRef)
            .put("date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
            .put("direction", direction).put("narrative", narrative)
        a.txns.add(0, t)
        return t
    }

    fun checkPin(a: Account, pin: String) { if (pin != a.pin) throw Fail(403, "Wrong PIN") }

    /** The fee of one transaction of [type] and [amount], from the seed's single tariff. */
    fun fee(type: String, amount: Double): Double {
        val t = seed.getJSONObject("tariff")
        t.getJSONObject("flat").optDouble(type, Double.NaN).let { if (!it.isNaN()) return it }
        val bands = t.getJSONArray("bands")
        for (i in 0 until bands.length()) bands.getJSONObject(i).let { b ->
            if (amount <= b.getDouble("max")) return b.optDouble(type, 0.0)
        }
        throw Fail(400, "The amount is above the transaction limit")
    }

    companion object {
        fun defaultSeed(): JSONObject = data("seed")

        /** A JSON data file beside this class, e.g. data("pay") reads pay.json (catalog data of one area). */
        fun data(name: String): JSONObject =
            JSONObject(StandInServer::class.java.getResourceAsStream("$name.json")!!.bufferedReader().readText())

        fun list(items: Iterable<Any?>) = JSONArray().apply { items.forEach { put(it) } }

        /** Starts the stand-in on a free local port and points the app's API setting at it. */
        @JvmStatic
        fun startForApp(): StandInServer = StandInServer().start().also { System.setProperty("bridgepay.api", it.baseUrl) }
    }
}
