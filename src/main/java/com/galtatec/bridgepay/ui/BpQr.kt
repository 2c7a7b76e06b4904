package com.galtatec.bridgepay.ui

/**
 * BridgePay QR payloads. Any "QR" is just a string arranged this way:
 *   • BRIDGEPAY:SEND:<msisdn>          free-form personal payment
 *   • BRIDGEPAY:SEND:<msisdn>:<amt>    amount-locked personal payment
 *   • BRIDGEPAY:TILL:<till>            merchant (Buy Goods)
 *   • BRIDGEPAY:PAYBILL:<paybill>      paybill
 * parse() also accepts a bare phone number as a send recipient.
 */
object BpQr {
    /**
     * Only a positive amount adds the fourth field, truncated toward zero, so 250.75 becomes
     * "…:250" and 0.4 drops the field entirely, leaving a free-form QR.
     */
    fun send(msisdn: String, amount: Double = 0.0): String =
        if (amount > 0) "BRIDGEPAY:SEND:$msisdn:${amount.toLong()}" else "BRIDGEPAY:SEND:$msisdn"
    fun till(code: String): String = "BRIDGEPAY:TILL:$code"
    fun paybill(code: String): String = "BRIDGEPAY:PAYBILL:$code"

    /** Amount locked in the QR (0 = no amount specified — sender enters it). */
    fun amountOf(raw: String): Double {
        val p = raw.trim().split(":")
        if (p.size >= 4 && p[0].equals("BRIDGEPAY", true) && p[1].equals("SEND", true))
            // A non-numeric fourth field reads as 0.0, the same as no amount, so the sender enters
            // it.
            return p[3].toDoubleOrNull() ?: 0.0
        return 0.0
    }

    /** Returns (booth, destination) or null if the payload isn't a BridgePay recipient. */
    fun parse(raw: String): Pair<String, String>? {
        val s = raw.trim()
        val p = s.split(":")
        if (p.size >= 3 && p[0].equals("BRIDGEPAY", ignoreCase = true)) {
            // Any extra fields past the destination, such as a locked amount, are ignored here.
            return when (p[1].uppercase()) {
                "SEND" -> "send" to p[2]
                "TILL" -> "buygoods" to p[2]
                "PAYBILL" -> "paybill" to p[2]
                else -> null
            }
        }
        // A plain phone number (digits, optionally with '+') is treated as a send recipient
        val msisdn = s.filter { it.isDigit() }
        // The raw string is returned, '+' included; "+254712345678" passes with 12 digits, while
        // spaces or dashes fail.
        if (msisdn.length in 9..15 && s.all { it.isDigit() || it == '+' }) return "send" to s
        return null
    }
}
