package com.galtatec.bridgepay.ui.screens

/**
 * NONE gives callers a non-null value when no badge applies.
 */
internal enum class Badge {
    ADD,
    REMOVE,
    NONE,
}
