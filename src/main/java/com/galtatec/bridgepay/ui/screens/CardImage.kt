/*
 * Data class pairing a String id and name with an Int res value.
 */
package com.galtatec.bridgepay.ui.screens

data class CardImage(
    val id: String,
    val name: String,
    val res: Int,
)
