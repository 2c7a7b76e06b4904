/*
 * Immutable record of one account profile: identity, town, KYC tier, balance and PIN.
 */
package com.galtatec.bridgepay.data

data class DemoAccount(
    val name: String, val msisdn: String, val avatar: String, val town: String,
    val kycTier: String, val balance: Double, val pin: String
)
