package com.galtatec.bridgepay.data

/**
 * Frequency and nextRun are plain strings, so nothing here checks their format or that they agree.
 */
data class StandingOrder(val id: Int, val name: String, val kind: String, val ref: String, val account: String, val amount: Double, val frequency: String, val nextRun: String, val runCount: Int)
