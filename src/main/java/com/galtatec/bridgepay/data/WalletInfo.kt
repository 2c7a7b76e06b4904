/*
 * Turns a wallet JSON object into an immutable WalletInfo, putting a default in place of every
 * missing key so that parsing a partial response does not throw.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

data class WalletInfo(
    val msisdn: String,
    val name: String,
    val balance: Double,
    val available: Double,
    val currency: String,
    val kycTier: String,
    val state: String,
    val kycBasicDone: Boolean = true,
    val requiresKyc: Boolean = false,
    // Compliance limits
    val dailySendLimit: Double = 0.0,
    val singleTxnLimit: Double = 0.0,
    val maxBalanceLimit: Double = 0.0,
    val avatar: String = "",
) {
    companion object {
        /**
         * When available_balance is absent the balance value is reused, so {"balance": 50} gives
         * balance 50.0 and available 50.0. Missing limits come back as 0.0, and missing KYC flags
         * come back as basic-done true and requires-KYC false.
         */
        fun from(o: JSONObject) = WalletInfo(
            msisdn = o.optString("msisdn"),
            name = o.optString("name"),
            balance = o.optDouble("balance", 0.0),
            available = o.optDouble("available_balance", o.optDouble("balance", 0.0)),
            currency = o.optString("currency", "KES"),
            kycTier = o.optString("kyc_tier", ""),
            state = o.optString("state", ""),
            kycBasicDone = o.optBoolean("kyc_basic_done", true),
            requiresKyc = o.optBoolean("requires_kyc", false),
            dailySendLimit = o.optDouble("daily_send_limit", 0.0),
            singleTxnLimit = o.optDouble("single_txn_limit", 0.0),
            maxBalanceLimit = o.optDouble("max_balance_limit", 0.0),
            avatar = o.optString("avatar", ""),
        )
    }
}
