/*
 * Immutable record of one member's rotation slot, role, contribution and amount received.
 */
package com.galtatec.bridgepay.data

data class ChamaMemberInfo(
    val name: String, val rotation: Int, val role: String,
    val contribution: Double, val received: Double
)
