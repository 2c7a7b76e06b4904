package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * The currency is fixed at construction; only the amount text lives in shared state.
 */
internal class PayBillAmountField(private val cur: String,
  private val amountDelegate: MutableState<String>) {
  @Composable
  operator fun invoke(labeledField: ColumnScope) {
    AmountFieldKsh(
      amountDelegate.value,
      remember { { v: String -> amountDelegate.value = v } },
      cur,
    )
  }
}
