/*
 * Renders a single-line amount input for the withdraw screen: its text comes from amount, edits go
 * to setAmount, and the cur code is shown as a trailing suffix.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The field shows amount.value, so typed text appears only once setAmount or other code writes it
 * back into amount, and the raw text reaches setAmount unchecked.
 */
internal class WithdrawAmountField(
    val setAmount: (String) -> Unit,
    val amount: MutableState<String>,
    val cur: String,
) {
    // Only the first flag is used, as the field's read-only state.
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) = OutlinedTextField(
        value = amount.value,
        onValueChange = setAmount,
        modifier = Modifier.fillMaxWidth(),
        readOnly = readOnly,
        placeholder = { Text("Enter amount") },
        trailingIcon = { WithdrawCurrencySuffix(cur) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}
