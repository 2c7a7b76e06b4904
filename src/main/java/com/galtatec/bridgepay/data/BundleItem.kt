package com.galtatec.bridgepay.data

/**
 * Plain value holder for one bundle offer; price is a Double, so sums can carry rounding error.
 */
data class BundleItem(val id: Int, val category: String, val name: String, val detail: String, val validity: String, val price: Double)
