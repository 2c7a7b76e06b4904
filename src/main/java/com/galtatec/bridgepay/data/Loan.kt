/*
 * Turns one loan JSON object, including its optional schedule array, into an immutable Loan that
 * carries a list of LoanInstallment rows. Missing numbers fall back to 0 or 0.0, text fields are
 * read through jStr, and the currency defaults to "KES".
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class Loan(
    val id: Int,
    val name: String,
    val product: String,
    val principal: Double,
    val interest: Double,
    val totalRepayable: Double,
    val outstanding: Double,
    val totalPaid: Double,
    val state: String,
    val parBand: String,
    val daysOverdue: Int,
    val currency: String,
    val schedule: List<LoanInstallment> = emptyList(),
) {
    companion object {
        fun from(o: JSONObject): Loan {
            // optJSONArray gives null when schedule is absent or is not an array, and the check
            // below turns that null into an empty list.
            val sched = o.optJSONArray("schedule")
            return Loan(
                id = o.optInt("id"),
                name = o.jStr("name"),
                product = o.jStr("product"),
                principal = o.optDouble("principal", 0.0),
                interest = o.optDouble("interest", 0.0),
                totalRepayable = o.optDouble("total_repayable", 0.0),
                outstanding = o.optDouble("outstanding", 0.0),
                totalPaid = o.optDouble("total_paid", 0.0),
                state = o.jStr("state"),
                parBand = o.jStr("par_band"),
                daysOverdue = o.optInt("days_overdue"),
                currency = o.jStr("currency", "KES"),
                schedule = if (sched == null) emptyList() else {
                    (0 until sched.length()).map { i ->
                        val s = sched.getJSONObject(i)
                        // getJSONObject throws JSONException if any schedule element is not an
                        // object, so one bad row makes the whole Loan parse fail. Rows stay in
                        // array order, and sequence is copied as given rather than renumbered.
                        LoanInstallment(
                            sequence = s.optInt("sequence"),
                            dueDate = s.jStr("due_date"),
                            principal = s.optDouble("principal", 0.0),
                            interest = s.optDouble("interest", 0.0),
                            total = s.optDouble("total", 0.0),
                            paid = s.optDouble("paid", 0.0),
                            balance = s.optDouble("balance", 0.0),
                            state = s.jStr("state"),
                        )
                    }
                },
            )
        }
    }
}
