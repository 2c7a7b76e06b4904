/*
 * Data class grouping a String id and name, a Color list, a pattern String and one swatch Color.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.ui.graphics.Color

data class CardDesign(
    val id: String,
    val name: String,
    val colors: List<Color>,
    val pattern: String,
    val swatch: Color,
)
