/*
 * Draws the semibold currency code used as the amount field's trailing suffix.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * End padding keeps the code away from the field's end edge.
 */
@Composable
internal fun WithdrawCurrencySuffix(cur: String) =
    Text(cur, modifier = Modifier.padding(end = 16.dp), fontWeight = FontWeight.SemiBold)
