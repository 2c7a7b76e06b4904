/*
 * Draws a single-line outlined amount input whose text comes from amountState and whose edits go
 * to setAmount, with the currency code cur shown as a bold trailing label and a decimal keyboard.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** The amount field with the currency shown as trailing text. */
internal class LipaAmountField(
    private val setAmount: (String) -> Unit,
    private val amountState: MutableState<String>,
    private val cur: String,
) {
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        // The field is controlled: it shows amountState.value and hands each edit to setAmount, so
        // typed text appears only once setAmount or other code writes that state; readOnly blocks
        // edits but still lets the text be selected.
        OutlinedTextField(
            value = amountState.value,
            onValueChange = setAmount,
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            placeholder = { Text("0") },
            trailingIcon = {
                Text(
                    cur,
                    modifier = Modifier.padding(end = 16.dp),
                    fontWeight = FontWeight.SemiBold,
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
}
