package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Two entries with the same fields but different open lambdas are unequal, since lambdas compare
 * by identity.
 */
private data class Entry(
    val name: String,
    val color: Int,
    val icon: ImageVector? = null,
    val open: () -> Unit
)
