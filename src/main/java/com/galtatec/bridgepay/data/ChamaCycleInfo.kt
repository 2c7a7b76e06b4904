/*
 * Immutable record of one numbered cycle: payout date, recipients, state and money totals.
 */
package com.galtatec.bridgepay.data

data class ChamaCycleInfo(
    val id: Int, val sequence: Int, val payoutDate: String,
    val recipients: List<String>, val state: String,
    val collected: Double, val expected: Double
)
