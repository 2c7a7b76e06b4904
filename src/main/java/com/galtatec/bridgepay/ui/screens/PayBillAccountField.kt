/*
 * Shows a text field for a bill's account number, bound to a MutableState the caller owns; edits
 * are stored exactly as typed, with no filtering.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.galtatec.bridgepay.R

internal class PayBillAccountField(private val accountInput: MutableState<String>) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    // The write-back lambda is remembered, so recomposition reuses one callback.
    RichField(
      accountInput.value,
      remember { { v: String -> accountInput.value = v } },
      stringResource(R.string.money_account_number),
      KeyboardType.Text,
    )
  }
}
