package com.galtatec.bridgepay.vm

/** A Bria chat message. */
data class BriaMsg(val fromUser: Boolean, val text: String)
