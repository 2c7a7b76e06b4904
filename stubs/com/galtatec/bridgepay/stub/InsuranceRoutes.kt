/*
 * Stand-in wallet server (see StandInServer.kt): the endpoints of issue 12's features. Insurance:
 * cover plans, accredited hospitals and FAQs from insurance.json; policies per account (the first
 * premium charged to the wallet when bought, each premium moving the paid-until date on by a week
 * or a month; a policy is waiting until its waiting period ends, lapsed after its paid-until date,
 * else active); claims on active policies: hospital nights × the plan's pay per night (paid into
 * the wallet at an accredited hospital, in review elsewhere) or the funeral benefit, once.
 * The demo accounts' existing policies are seeded from insurance.json too.
 */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate
import java.time.temporal.ChronoUnit

object InsuranceRoutes {
    private fun kes(x: Double) = "KES %,.2f".format(x)

    class Policy(val id: Int, val product: JSONObject, val start: LocalDate, var paidUntil: LocalDate,
                 val beneficiaryName: String, val beneficiaryPhone: String) {
        var nightsUsed = 0
        var claimCount = 0
        var funeralPaid = false
        val waitingUntil: LocalDate get() = start.plusDays(product.getLong("waiting_days"))
        val state: String get() {
            val today = LocalDate.now()
            return when {
                today.isAfter(paidUntil) -> "lapsed"
                today.isBefore(waitingUntil) -> "waiting"
                else -> "active"
            }
        }
        val number get() = "BC-%06d".format(id)
        fun json() = JSONObject().put("id", id).put("name", product.getString("name")).put("product", product.getString("code"))
            .put("tier", product.getString("tier")).put("scope", product.getString("scope")).put("state", state)
            .put("in_force", state == "active").put("premium", product.getDouble("premium"))
            .put("frequency", product.getString("frequency")).put("daily_benefit", product.getDouble("daily_benefit"))
            .put("max_nights", product.getInt("max_nights")).put("funeral_benefit", product.getDouble("funeral_benefit"))
            .put("nights_used", nightsUsed).put("paid_until", paidUntil.toString()).put("waiting_until", waitingUntil.toString())
            .put("beneficiary_name", beneficiaryName).put("claim_count", claimCount).put("number", number)
            .put("currency", product.optString("currency", "KES"))
    }

    /** One premium period on from [d]. */
    private fun period(d: LocalDate, product: JSONObject): LocalDate =
        if (product.getString("frequency") == "week") d.plusWeeks(1) else d.plusMonths(1)

    fun install(s: StandInServer) {
        val data = StandInServer.data("insurance")
        val products = data.getJSONArray("products").let { a -> List(a.length()) { a.getJSONObject(it) } }
        val hospitals = data.getJSONArray("hospitals").let { a -> List(a.length()) { a.getJSONObject(it) } }
        val policies = HashMap<String, MutableList<Policy>>()
        val claims = HashMap<String, MutableList<JSONObject>>()
        var nextPolicy = 100
        var nextClaim = 1
        fun product(code: String) = products.firstOrNull { it.getString("code") == code } ?: throw Fail(404, "No such cover plan")
        fun mine(a: Account) = policies.getOrPut(a.msisdn) { mutableListOf() }
        fun policy(a: Account, c: StandInServer.Call) =
            mine(a).firstOrNull { it.id == c.num("policy_id").toInt() } ?: throw Fail(404, "No such policy")
        fun charge(a: Account, amount: Double, p: Policy, narrative: String): JSONObject {
            if (amount > a.balance) throw Fail(402, "Your balance is not enough to pay ${kes(amount)}")
            a.balance -= amount
            return s.record(a, "insurance", amount, 0.0, "out", p.product.getString("name"), p.number, narrative)
        }

        data.getJSONArray("policies").let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let {
                val today = LocalDate.now()
                policies.getOrPut(it.getString("msisdn")) { mutableListOf() }.add(Policy(++nextPolicy, product(it.getString("code")),
                    today.plusDays(it.getLong("start_days")), today.plusDays(it.getLong("paid_until_days")),
                    it.getString("beneficiary_name"), it.getString("beneficiary_phone")))
            }
        }

        s.route("GET", "/insurance/products") { c -> c.me(); list(products) }
        s.route("GET", "/insurance/policies") { c -> list(mine(c.me()).map { it.json() }) }
        s.route("GET", "/insurance/faq") { c -> c.me(); data.getJSONArray("faq") }
        s.route("GET", "/insurance/hospitals") { c ->
            c.me()
            val q = c.str("q").trim()
            list(hospitals.filter { h -> q.isBlank() || listOf("name", "town", "county").any { h.getString(it).contains(q, ignoreCase = true) } })
        }
        s.route("POST", "/insurance/buy") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val prod = product(c.str("code"))
            if (c.str("beneficiary_name").isBlank()) throw Fail(400, "Enter the beneficiary's name")
            if (mine(a).any { it.product.getString("code") == prod.getString("code") && it.state != "lapsed" })
                throw Fail(409, "You already hold ${prod.getString("name")} cover")
            val today = LocalDate.now()
            val p = Policy(++nextPolicy, prod, today, period(today, prod), c.str("beneficiary_name"), c.str("beneficiary_phone"))
            charge(a, prod.getDouble("premium"), p, "First premium")
            mine(a).add(p)
            p.json()
        }
        s.route("POST", "/insurance/premium") { c ->
            val a = c.me()
            s.checkPin(a, c.str("pin"))
            val p = policy(a, c)
            charge(a, p.product.getDouble("premium"), p, "Premium")
            // A lapsed policy is renewed from today; otherwise the paid-until date moves on one period.
            p.paidUntil = period(if (p.state == "lapsed") LocalDate.now() else p.paidUntil, p.product)
            p.json()
        }
        s.route("GET", "/insurance/claims") { c -> list(claims[c.me().msisdn].orEmpty()) }
        s.route("POST", "/insurance/claims") { c ->
            val a = c.me()
            val p = policy(a, c)
            when (p.state) {
                "lapsed" -> throw Fail(409, "This cover lapsed on ${p.paidUntil}: pay a premium to renew it first")
                "waiting" -> throw Fail(409, "This cover is in its waiting period until ${p.waitingUntil}")
            }
            val cur = p.product.optString("currency", "KES")
            val claim = JSONObject().put("id", nextClaim++).put("name", p.product.getString("name")).put("policy", p.number)
                .put("date", LocalDate.now().toString()).put("reject_reason", "").put("currency", cur).put("notes", c.str("notes"))
            var payout = 0.0
            when (c.str("type")) {
                "hospital" -> {
                    val hospital = c.str("hospital").trim()
                    if (hospital.isBlank()) throw Fail(400, "Enter the hospital's name")
                    val (inDay, outDay) = try { LocalDate.parse(c.str("admission_date").trim()) to LocalDate.parse(c.str("discharge_date").trim()) }
                        catch (e: Exception) { throw Fail(400, "Enter the dates as YYYY-MM-DD") }
                    if (outDay.isAfter(LocalDate.now()) || inDay.isBefore(p.start)) throw Fail(400, "The stay must fall between the start of the cover and today")
                    val nights = ChronoUnit.DAYS.between(inDay, outDay).toInt()
                    if (nights < 1) throw Fail(400, "The discharge date must be after the admission date")
                    val left = p.product.getInt("max_nights") - p.nightsUsed
                    if (left <= 0) throw Fail(409, "This cover has no hospital nights left")
                    val paid = minOf(nights, left)
                    val accredited = hospitals.any { it.getString("name").equals(hospital, ignoreCase = true) }
                    claim.put("type", "hospital").put("hospital", hospital).put("nights", paid)
                    if (accredited) {
                        payout = paid * p.product.getDouble("daily_benefit")
                        p.nightsUsed += paid
                        claim.put("state", "paid").put("amount_approved", payout)
                    } else claim.put("state", "in_review").put("amount_approved", 0.0)
                }
                "funeral" -> {
                    val deceased = c.str("deceased_name").trim()
                    if (deceased.isBlank()) throw Fail(400, "Enter the name of the deceased")
                    if (p.funeralPaid) throw Fail(409, "The funeral benefit of this cover has already been paid")
                    payout = p.product.getDouble("funeral_benefit")
                    p.funeralPaid = true
                    claim.put("type", "funeral").put("hospital", deceased).put("nights", 0).put("state", "paid").put("amount_approved", payout)
                }
                else -> throw Fail(400, "Choose a hospital or funeral claim")
            }
            if (payout > 0) {
                a.balance += payout
                s.record(a, "insurance_claim", payout, 0.0, "in", p.product.getString("name"), p.number, "Claim ${claim.getInt("id")}")
            }
            p.claimCount++
            claims.getOrPut(a.msisdn) { mutableListOf() }.add(0, claim)
            claim
        }
    }
}
