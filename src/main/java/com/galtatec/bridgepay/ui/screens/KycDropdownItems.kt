package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.KycFieldSpec

/** Menu items of a KYC select field: picking one reports its value and closes the menu. */
class KycDropdownItems(
    private val f: KycFieldSpec,
    private val onPick: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        f.options.forEach { (value, label) ->
            DropdownMenuItem(text = { Text(label) }, onClick = { onPick(value); expanded.value = false })
        }
    }
}
