package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.galtatec.bridgepay.R

/**
 * Writes back through the shared state, so whatever reads paybillInput sees only digits;
 * pasting "12-34 5" stores "12345".
 */
internal class PayBillNumberField(private val paybillInput: MutableState<String>) {
  @Composable
  operator fun invoke(columnScope: ColumnScope) {
    // KeyboardType.Number only picks the on-screen keyboard; pasted or hardware-keyboard input can
    // still carry other characters, which the setter removes.
    RichField(
      paybillInput.value,
      // Keep only the digits of whatever was typed
      remember { { v: String -> paybillInput.value = v.filter { it.isDigit() } } },
      stringResource(R.string.money_business_number_placeholder),
      KeyboardType.Number,
    )
  }
}
