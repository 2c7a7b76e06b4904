/*
 * Draws a single-line amount input bound to a caller-owned MutableState, with a decimal keyboard
 * and the currency code as trailing text. Each edit is filtered before it is written back, so the
 * shared state only ever holds digits and dots.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R

internal class RequestAmountField(
    private val amount: MutableState<String>,
    private val cur: String,
) {
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        val shape = RoundedCornerShape(14.dp)
        OutlinedTextField(
            value = amount.value,
            onValueChange = remember {
                {
                    // Keeps only digits and '.', so pasting "1,250.5 USD" stores "1250.5".
                    // Repeated dots are not collapsed, so "1..2" is stored as typed.
                    amount.value = it.filter { ch -> ch.isDigit() || ch == '.' }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            placeholder = { Text(stringResource(R.string.more_amount)) },
            trailingIcon = {
                Text(
                    cur,
                    modifier = Modifier.padding(end = 16.dp),
                    fontWeight = FontWeight.SemiBold,
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            shape = shape,
        )
    }
}
