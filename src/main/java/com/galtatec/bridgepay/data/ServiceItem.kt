package com.galtatec.bridgepay.data

/**
 * Data class, so equality and hashing cover all five fields, including color, which is held as a
 * plain Int.
 */
data class ServiceItem(val name: String, val shortCode: String, val kind: String, val accountLabel: String, val color: Int)
