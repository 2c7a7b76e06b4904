/*
 * Shows an amount field bound to a caller-owned MutableState, passing the currency string along;
 * the remembered callback stores input unchanged.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PayBillAmountField(private val cur: String,
  private val amountInput: MutableState<String>) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    AmountFieldKsh(
      amountInput.value,
      remember { { v: String -> amountInput.value = v } },
      cur,
    )
  }
}
