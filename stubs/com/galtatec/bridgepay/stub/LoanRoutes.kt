/*
 * Stand-in wallet server (see StandInServer.kt): the endpoints of issue 9's features. Loans: products
 * from loans.json, applications disbursed to the wallet with a schedule of instalments (flat interest
 * from the product's rate plus its fee), repayments with the PIN. Chamas: groups with members in a
 * rotation, a pool, and payout cycles; members contribute with the PIN and the treasurer pays a
 * cycle's collection out to its recipient. Seed chamas come from loans.json too.
 */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Account
import com.galtatec.bridgepay.stub.StandInServer.Companion.list
import com.galtatec.bridgepay.stub.StandInServer.Fail
import org.json.JSONObject
import java.time.LocalDate

object LoanRoutes {
    private fun r2(x: Double) = Math.round(x * 100) / 100.0
    private fun kes(x: Double) = "KES %,.2f".format(x)

    private fun after(d: LocalDate, frequency: String, n: Long): LocalDate = when (frequency) {
        "week", "weekly" -> d.plusWeeks(n)
        "day", "daily" -> d.plusDays(n)
        else -> d.plusMonths(n)
    }

    class Installment(val sequence: Int, val dueDate: LocalDate, val principal: Double, val interest: Double) {
        var paid = 0.0
        val total get() = r2(principal + interest)
        fun json() = JSONObject().put("sequence", sequence).put("due_date", dueDate.toString())
            .put("principal", principal).put("interest", interest).put("total", total).put("paid", r2(paid))
            .put("balance", r2(total - paid))
            .put("state", if (paid >= total - 0.005) "paid" else if (paid > 0) "partial" else "due")
    }

    class Loan(val id: Int, val product: JSONObject, val principal: Double) {
        val interest = r2(principal * product.getDouble("interest_rate") / 100.0)
        val fee = r2(principal * product.optDouble("fee_pct", 0.0) / 100.0)
        val total = r2(principal + interest + fee)
        var paid = 0.0
        val outstanding get() = r2(total - paid)
        val state get() = if (outstanding <= 0.0) "closed" else "disbursed"
        val schedule: List<Installment> = run {
            val n = product.getInt("term_count")
            val p = r2(principal / n); val i = r2((interest + fee) / n)
            (1..n).map { k ->
                // The last instalment takes the rounding remainder, so the rows add up to the total.
                if (k < n) Installment(k, after(LocalDate.now(), product.getString("frequency"), k.toLong()), p, i)
                else Installment(k, after(LocalDate.now(), product.getString("frequency"), k.toLong()),
                    r2(principal - p * (n - 1)), r2(interest + fee - i * (n - 1)))
            }
        }

        fun json() = JSONObject().put("id", id).put("name", product.getString("name"))
            .put("product", product.getString("name")).put("principal", principal).put("interest", r2(interest + fee))
            .put("total_repayable", total).put("outstanding", outstanding).put("total_paid", r2(paid))
            .put("state", state).put("par_band", "current").put("days_overdue", 0)
            .put("currency", product.optString("currency", "KES")).put("schedule", list(schedule.map { it.json() }))
    }

    class Member(val msisdn: String, val contribution: Double, val rotation: Int, val role: String) {
        var received = 0.0
    }

    class Cycle(val id: Int, val sequence: Int, val payoutDate: LocalDate, val recipient: Member) {
        var state = "open"
        var collected = 0.0
        val paidBy = HashSet<String>()
    }

    class Chama(val id: Int, val code: String, val name: String, val type: String, val frequency: String,
                val contribution: Double) {
        val members = mutableListOf<Member>()
        val cycles = mutableListOf<Cycle>()
        var pool = 0.0
        fun member(a: Account) = members.firstOrNull { it.msisdn == a.msisdn }
    }

    fun install(s: StandInServer) {
        val data = StandInServer.data("loans")
        val products = data.getJSONArray("products").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        val loans = HashMap<String, MutableList<Loan>>()
        val chamas = mutableListOf<Chama>()
        var nextLoan = 1; var nextChama = 1; var nextCycle = 1

        fun myLoans(a: Account) = loans.getOrPut(a.msisdn) { mutableListOf() }
        fun nameOf(msisdn: String) = s.accounts[msisdn]?.name ?: msisdn

        fun openCycle(ch: Chama, from: LocalDate) {
            val seq = ch.cycles.size + 1
            val recipient = ch.members.sortedBy { it.rotation }[(seq - 1) % ch.members.size]
            ch.cycles.add(Cycle(nextCycle++, seq, after(from, ch.frequency, 1), recipient))
        }

        fun cycleJson(ch: Chama, c: Cycle) = JSONObject().put("id", c.id).put("sequence", c.sequence)
            .put("payout_date", c.payoutDate.toString()).put("recipients", list(listOf(nameOf(c.recipient.msisdn))))
            .put("state", c.state).put("collected", r2(c.collected)).put("expected", r2(ch.members.sumOf { it.contribution }))

        fun chamaJson(ch: Chama, a: Account): JSONObject {
            val me = ch.member(a)
            return JSONObject().put("id", ch.id).put("code", ch.code).put("name", ch.name).put("type", ch.type)
                .put("frequency", ch.frequency).put("contribution", ch.contribution).put("pool_balance", r2(ch.pool))
                .put("currency", "KES").put("members", ch.members.size).put("state", "active")
                .put("is_treasurer", me?.role == "treasurer").put("my_contribution", me?.contribution ?: 0.0)
                .put("my_position", me?.rotation ?: 0)
                .put("features", JSONObject().put("rotation", ch.type == "merry-go-round")
                    .put("shared_pool", true).put("treasurer_payouts", true))
                .put("next_cycle", ch.cycles.lastOrNull { it.state == "open" }?.let { cycleJson(ch, it) } ?: JSONObject())
                .put("members_list", list(ch.members.map {
                    JSONObject().put("name", nameOf(it.msisdn)).put("rotation", it.rotation).put("role", it.role)
                        .put("contribution", it.contribution).put("received", r2(it.received))
                }))
                .put("cycles", list(ch.cycles.map { cycleJson(ch, it) }))
        }

        fun newChama(code: String, name: String, type: String, frequency: String, contribution: Double, treasurer: String) =
            Chama(nextChama++, code, name, type, frequency, contribution).also {
                it.members.add(Member(treasurer, contribution, 1, "treasurer"))
                openCycle(it, LocalDate.now())
                chamas.add(it)
            }

        data.optJSONArray("chamas")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let { o ->
                val ms = o.getJSONArray("members")
                val ch = newChama(o.getString("code"), o.getString("name"), o.getString("type"), o.getString("frequency"),
                    o.getDouble("contribution"), ms.getString(0))
                for (k in 1 until ms.length()) ch.members.add(Member(ms.getString(k), ch.contribution, k + 1, "member"))
            }
        }

        // ── Loans ──
        s.route("GET", "/loans/products") { c -> c.me(); list(products) }
        s.route("GET", "/loans") { c -> list(myLoans(c.me()).map { it.json() }) }
        s.route("GET", "/loans/*") { c ->
            val id = c.path.substringAfterLast('/').toIntOrNull()
            (myLoans(c.me()).firstOrNull { it.id == id } ?: throw Fail(404, "No such loan")).json()
        }
        s.route("POST", "/loans/apply") { c ->
            val a = c.me()
            val p = products.firstOrNull { it.getInt("id") == c.num("product_id").toInt() }
                ?: throw Fail(404, "No such loan product")
            val name = p.getString("name")
            val amount = c.num("amount")
            if (!a.kycBasicDone) throw Fail(403, "Verify your identity before you borrow")
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter the amount you want to borrow")
            if (amount < p.getDouble("min_amount")) throw Fail(400, "The least you can borrow on $name is ${kes(p.getDouble("min_amount"))}")
            if (amount > p.getDouble("max_amount")) throw Fail(400, "The most you can borrow on $name is ${kes(p.getDouble("max_amount"))}")
            if (myLoans(a).any { it.product === p && it.state != "closed" })
                throw Fail(409, "You already have an active $name. Repay it first")
            val loan = Loan(nextLoan++, p, r2(amount))
            myLoans(a).add(0, loan)
            a.balance = r2(a.balance + loan.principal)
            s.record(a, "loan_disbursement", loan.principal, 0.0, "in", name, "LOAN${loan.id}", "Loan disbursement")
            loan.json()
        }
        s.route("POST", "/loans/repay") { c ->
            val a = c.me()
            val loan = myLoans(a).firstOrNull { it.id == c.num("loan_id").toInt() } ?: throw Fail(404, "No such loan")
            s.checkPin(a, c.str("pin"))
            val amount = r2(c.num("amount"))
            if (amount.isNaN() || amount <= 0) throw Fail(400, "Enter the amount to repay")
            if (loan.state == "closed") throw Fail(400, "This loan is fully repaid")
            if (amount > loan.outstanding) throw Fail(400, "That is more than the outstanding ${kes(loan.outstanding)}")
            if (amount > a.balance) throw Fail(400, "Insufficient balance")
            a.balance = r2(a.balance - amount)
            loan.paid = r2(loan.paid + amount)
            // The payment clears instalments in order of their due dates.
            var left = amount
            for (i in loan.schedule) {
                val take = minOf(left, r2(i.total - i.paid))
                if (take <= 0) continue
                i.paid = r2(i.paid + take); left = r2(left - take)
            }
            s.record(a, "loan_repayment", amount, 0.0, "out", loan.product.getString("name"), "LOAN${loan.id}", "Loan repayment")
        }

        // ── Chamas ──
        fun chamaOfCycle(a: Account, cycleId: Int): Pair<Chama, Cycle> {
            val ch = chamas.firstOrNull { ch -> ch.member(a) != null && ch.cycles.any { it.id == cycleId } }
                ?: throw Fail(404, "No such chama cycle")
            return ch to ch.cycles.first { it.id == cycleId }
        }

        s.route("GET", "/chamas") { c -> val a = c.me(); list(chamas.filter { it.member(a) != null }.map { chamaJson(it, a) }) }
        s.route("GET", "/chamas/*") { c ->
            val a = c.me()
            val id = c.path.substringAfterLast('/').toIntOrNull()
            chamaJson(chamas.firstOrNull { it.id == id && it.member(a) != null } ?: throw Fail(404, "No such chama"), a)
        }
        s.route("POST", "/chamas/create") { c ->
            val a = c.me()
            val name = c.str("name").trim()
            val contribution = c.num("contribution")
            if (name.isEmpty()) throw Fail(400, "Enter the chama's name")
            if (contribution.isNaN() || contribution <= 0) throw Fail(400, "Enter the contribution amount")
            if (c.str("frequency") !in setOf("weekly", "monthly")) throw Fail(400, "Choose weekly or monthly contributions")
            val letters = name.filter { it.isLetter() }.uppercase().take(4).padEnd(4, 'X')
            val code = generateSequence(10) { it + 1 }.map { "$letters$it" }.first { k -> chamas.none { it.code == k } }
            chamaJson(newChama(code, name, c.str("type").ifBlank { "merry-go-round" }, c.str("frequency"), r2(contribution), a.msisdn), a)
        }
        s.route("POST", "/chamas/join") { c ->
            val a = c.me()
            val code = c.str("code").trim().uppercase()
            val ch = chamas.firstOrNull { it.code == code } ?: throw Fail(404, "No chama has the code $code")
            if (ch.member(a) != null) throw Fail(409, "You are already a member of ${ch.name}")
            val contribution = c.num("contribution").let { if (it.isNaN() || it <= 0) ch.contribution else r2(it) }
            if (contribution < ch.contribution) throw Fail(400, "Members of ${ch.name} contribute at least ${kes(ch.contribution)}")
            ch.members.add(Member(a.msisdn, contribution, ch.members.size + 1, "member"))
            chamaJson(ch, a)
        }
        s.route("POST", "/chamas/contribute") { c ->
            val a = c.me()
            val (ch, cy) = chamaOfCycle(a, c.num("cycle_id").toInt())
            s.checkPin(a, c.str("pin"))
            if (cy.state != "open") throw Fail(400, "This cycle is closed")
            if (a.msisdn in cy.paidBy) throw Fail(409, "You have already contributed to cycle ${cy.sequence}")
            val amount = ch.member(a)!!.contribution
            if (amount > a.balance) throw Fail(400, "Insufficient balance")
            a.balance = r2(a.balance - amount)
            ch.pool = r2(ch.pool + amount)
            cy.collected = r2(cy.collected + amount)
            cy.paidBy.add(a.msisdn)
            s.record(a, "chama_contribution", amount, 0.0, "out", ch.name, ch.code, "Cycle ${cy.sequence}")
        }
        s.route("POST", "/chamas/payout") { c ->
            val a = c.me()
            val (ch, cy) = chamaOfCycle(a, c.num("cycle_id").toInt())
            if (ch.member(a)?.role != "treasurer") throw Fail(403, "Only the treasurer can pay out")
            s.checkPin(a, c.str("pin"))
            if (cy.state != "open") throw Fail(400, "This cycle is already paid out")
            if (cy.collected <= 0) throw Fail(400, "Nothing has been collected for this cycle yet")
            val amount = cy.collected
            val to = s.accounts[cy.recipient.msisdn] ?: throw Fail(404, "The recipient has no wallet")
            ch.pool = r2(ch.pool - amount)
            to.balance = r2(to.balance + amount)
            cy.recipient.received = r2(cy.recipient.received + amount)
            cy.state = "paid"
            openCycle(ch, cy.payoutDate)
            val t = s.record(to, "chama_payout", amount, 0.0, "in", ch.name, ch.code, "Cycle ${cy.sequence}")
            JSONObject(t.toString()).put("recipient", to.name)
        }
    }
}
