package com.galtatec.bridgepay.data

/**
 * Id defaults to zero and saved to false unless given.
 */
data class Favourite(
    val type: String, val ref: String, val name: String,
    val id: Int = 0, val saved: Boolean = false
) {
    companion object {
        const val KIND_SEND = "send"
    }
}
