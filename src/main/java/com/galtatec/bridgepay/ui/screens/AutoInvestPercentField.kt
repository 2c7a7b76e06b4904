/*
 * Shows a one-line number field tied to a caller-owned MutableState string, and trims every edit
 * to at most two digits, so the stored text is always empty or between "0" and "99".
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class AutoInvestPercentField(private val percentState: MutableState<String>) {

    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        // Reading the state here, during composition, means each write from onValueChange
        // recomposes the field with the trimmed text.
        val percent = percentState.value
        // Pasting "1a2.5" stores "12", and typing a third digit after "45" keeps "45".
        OutlinedTextField(
            value = percent,
            onValueChange = remember(percentState) {
                { input: String ->
                    // Digits only, at most two of them
                    percentState.value = input.filter { it.isDigit() }.take(2)
                }
            },
            modifier =
                Modifier.fillMaxWidth(),
            readOnly = readOnly,
            label = { Text("Percent") },
            keyboardOptions =
                KeyboardOptions(
                    keyboardType =
                        KeyboardType.Number,
                ),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
}
