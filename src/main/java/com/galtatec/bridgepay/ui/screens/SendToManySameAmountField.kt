/*
 * Single amount input that mirrors sameAmountState and forwards each edit to setSameAmount; the
 * field changes only when that callback writes the new text back into the state.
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Same-for-all amount field, with the currency shown as its trailing icon. */
internal class SendToManySameAmountField(
    private val setSameAmount: (String) -> Unit,
    private val sameAmountState: MutableState<String>,
    private val cur: String,
) {
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        // Reading the state through the delegate inside the composable subscribes this call to it,
        // so writes to sameAmountState recompose the field.
        val sameAmount by sameAmountState
        // readOnly keeps the field focusable and its text visible but blocks edits; the decimal
        // keyboard is only a hint, so setSameAmount can receive any text, such as "abc".
        OutlinedTextField(
            value = sameAmount,
            onValueChange = setSameAmount,
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            placeholder = { Text("0.00") },
            trailingIcon = {
                Text(cur, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(end = 14.dp))
            },
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                ),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
    }
}
