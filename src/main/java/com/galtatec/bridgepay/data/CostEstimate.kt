package com.galtatec.bridgepay.data

/**
 * Fee and limit figures for one amount, each field held as a plain Double.
 */
data class CostEstimate(
    val amount: Double, val sendRegistered: Double, val sendUnregistered: Double,
    val withdrawAgent: Double, val maxWithdrawableAgent: Double, val atmWithdrawal: Double,
    val minBalanceSendRegistered: Double, val minBalanceSendUnregistered: Double,
    val amountPlusWithdrawAndSend: Double, val amountPlusWithdraw: Double
)
