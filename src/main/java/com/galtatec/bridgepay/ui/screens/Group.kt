package com.galtatec.bridgepay.ui.screens

/**
 * Equality depends on the entries' open lambdas, so groups rarely compare equal.
 */
private data class Group(val name: String, val entries: List<Entry>)
