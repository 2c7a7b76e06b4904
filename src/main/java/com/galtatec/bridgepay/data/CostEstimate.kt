/*
 * Holds a fee and balance breakdown for one amount, built from a JSON object whose snake_case keys
 * map one-to-one onto the constructor parameters.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class CostEstimate(
    val amount: Double, val sendRegistered: Double, val sendUnregistered: Double,
    val withdrawAgent: Double, val maxWithdrawableAgent: Double, val atmWithdrawal: Double,
    val minBalanceSendRegistered: Double, val minBalanceSendUnregistered: Double,
    val amountPlusWithdrawAndSend: Double, val amountPlusWithdraw: Double
) {
    companion object {
        /**
         * Any missing or unparseable key becomes 0.0 instead of failing, so an object holding only
         * amount 500 yields amount 500.0 and zero in every other field; arguments are positional,
         * so their order must follow the constructor's.
         */
        fun from(o: JSONObject) = o.run {
            CostEstimate(optDouble("amount", 0.0), optDouble("send_registered", 0.0), optDouble("send_unregistered", 0.0),
                optDouble("withdraw_agent", 0.0), optDouble("max_withdrawable_agent", 0.0), optDouble("atm_withdrawal", 0.0),
                optDouble("min_balance_send_registered", 0.0), optDouble("min_balance_send_unregistered", 0.0),
                optDouble("amount_plus_withdraw_and_send", 0.0), optDouble("amount_plus_withdraw", 0.0))
        }
    }
}
