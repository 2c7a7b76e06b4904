package com.galtatec.bridgepay.data

/**
 * Total is stored, not derived, so it need not equal quantity times price.
 */
data class TradeOrder(val id: Int, val name: String, val ticker: String, val side: String, val quantity: Double, val price: Double, val total: Double, val state: String, val date: String)
