package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R

// The fragments of AutoInvestScreen: master switch, mode selector, amount field, chip label.

/** Master switch row of the auto-invest card. */
internal class AutoInvestMasterSwitch(private val enabled: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.autoinv_master_label), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The switch writes straight to the caller's state, so the change shows on the next
            // recomposition, and nothing here confirms or saves it.
            Switch(checked = enabled.value, onCheckedChange = { enabled.value = it })
        }
    }
}

/** Fixed amount or percent of each payment. */
internal class AutoInvestModeButtons(private val mode: MutableState<String>) {
    /**
     * with(scope) makes SegmentedButton, a member of the row scope, callable here.
     */
    @Composable
    operator fun invoke(scope: SingleChoiceSegmentedButtonRowScope) = with(scope) {
        // mode stores the keys "fixed" and "percent"; any other value leaves both buttons
        // unselected. itemShape(i, 2) rounds only the outer corners of the first and last buttons,
        // so the 2 must match the list size.
        listOf("fixed" to R.string.autoinv_mode_fixed, "percent" to R.string.autoinv_mode_percent).forEachIndexed { i, (key, label) ->
            SegmentedButton(
                selected = mode.value == key,
                onClick = { mode.value = key },
                shape = SegmentedButtonDefaults.itemShape(i, 2),
            ) { Text(stringResource(label)) }
        }
    }
}

/** The fixed amount field: digits only, like [AutoInvestPercentField]. */
internal class AutoInvestAmountField(private val amountState: MutableState<String>) {
    @Composable
    operator fun invoke(readOnly: Boolean, focused: Boolean) {
        // Only digits are kept, so a decimal point is dropped: typing "12.50" stores "1250".
        // Unlike the percent field, length is not capped. focused is never read.
        OutlinedTextField(
            value = amountState.value,
            onValueChange = { input -> amountState.value = input.filter { it.isDigit() } },
            modifier = Modifier.fillMaxWidth(),
            readOnly = readOnly,
            label = { Text(stringResource(R.string.autoinv_amount_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
}

/** Label of one frequency chip. */
internal class AutoInvestFrequencyChipLabel(private val label: String) {
    @Composable
    operator fun invoke() {
        Text(label)
    }
}
