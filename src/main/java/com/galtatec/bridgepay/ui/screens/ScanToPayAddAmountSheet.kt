/*
 * Shows a form that asks for an amount to attach to a QR code, with a decimal keypad field and a
 * continue button. The text lives in textInput, which the caller owns. Edits go out through
 * setText and are not written here, so the caller decides what reaches the state. The button
 * parses the text and passes the number to onDone only when the value is positive.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.BpKeypadKind
import com.galtatec.bridgepay.ui.PrimaryButton

/**
 * cur is only shown as a trailing label and is never parsed, so the value passed to onDone carries
 * no currency.
 */
internal class ScanToPayAddAmountSheet(
    private val setText: (String) -> Unit,
    private val onDone: (Double) -> Unit,
    private val textInput: MutableState<String>,
    private val cur: String,
) {
    @Composable
    operator fun invoke() {
        // Reading through the delegate makes this composable recompose whenever textInput
        // changes, keeping the field and the button's enabled state in sync.
        val text by textInput
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.scan_add_amount_to_qr),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                stringResource(R.string.scan_enter_amount),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // BpKeypadField decides readOnly for the inner text field. Both share text and
            // setText, so input from either path ends up in the same state.
            BpKeypadField(
                value = text,
                onValueChange = setText,
                label = stringResource(R.string.scan_enter_amount),
                kind = BpKeypadKind.DECIMAL,
            ) { readOnly, _ ->
                OutlinedTextField(
                    value = text,
                    onValueChange = setText,
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = readOnly,
                    placeholder = { Text("0.00", fontWeight = FontWeight.SemiBold) },
                    trailingIcon = {
                        Text(
                            text = cur,
                            modifier = Modifier.padding(end = 14.dp),
                            fontWeight = FontWeight.SemiBold,
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
            PrimaryButton(
                text = stringResource(R.string.scan_continue),
                modifier = Modifier.fillMaxWidth(),
                enabled = (text.toDoubleOrNull() ?: 0.0) > 0.0,
                onClick = { onDone(text.toDoubleOrNull() ?: 0.0) },
            )
        }
    }
}
