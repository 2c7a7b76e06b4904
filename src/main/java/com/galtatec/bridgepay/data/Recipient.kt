package com.galtatec.bridgepay.data

/** A payment recipient: phone number and display name. */
data class Recipient(val msisdn: String, val name: String)
