package com.galtatec.bridgepay.data

/**
 * Overdraft enrollment state with the limit, the amount outstanding and the amount still
 * available.
 */
data class OverdraftStatus(val enrolled: Boolean, val limit: Double, val outstanding: Double, val available: Double)
