/*
 * Groups a label, emoji, category string and display color for one entry.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color

internal data class DoMoreCat(val label: String, val emoji: String, val category: String, val color: Color)
