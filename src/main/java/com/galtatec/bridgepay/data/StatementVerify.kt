package com.galtatec.bridgepay.data

/**
 * The valid flag and message are held apart, so a false result can still carry totals.
 */
data class StatementVerify(val valid: Boolean, val message: String, val mobile: String, val period: String, val totalIn: Double, val totalOut: Double)
