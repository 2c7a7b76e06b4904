/*
 * Per-recipient amount input that shows the text stored in the shared amounts map under the
 * recipient's msisdn and passes each edit to setAmount, so the field changes only when that
 * callback writes the map back.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.data.Recipient

internal class SendToManyRecipientAmountField(
    private val amounts: SnapshotStateMap<String, String>,
    private val recipient: Recipient,
    private val setAmount: (String) -> Unit,
) {
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        // A recipient with no map entry shows an empty field with a "0.00" placeholder; the
        // decimal keyboard is only a hint, so setAmount receives unfiltered text.
        OutlinedTextField(
            value = amounts[recipient.msisdn] ?: "",
            onValueChange = setAmount,
            modifier = Modifier.width(120.dp),
            readOnly = readOnly,
            placeholder = { Text("0.00") },
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                ),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
        )
    }
}
