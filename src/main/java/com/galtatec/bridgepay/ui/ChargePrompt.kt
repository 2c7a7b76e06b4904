/*
 * Shows a PIN dialog for a pending charge. It reads the charge list, the wallet currency and the
 * busy flag from AppViewModel, and it passes authorise or decline back to it. The typed PIN is
 * kept only in local Compose state keyed to the charge's ref.
 */
package com.galtatec.bridgepay.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Prompt for the first of [AppViewModel.pendingCharges]: the charge is
 * authorised by entering a PIN, or declined. Nothing is shown while no
 * charge is pending.
 */
@Composable
fun ChargePrompt(vm: AppViewModel) {
    // Only the head of the list is prompted, and an empty list returns before any dialog is
    // composed.
    val charge = vm.pendingCharges.firstOrNull() ?: return
    // Falls back to "KES" when the wallet or its currency is null.
    val cur = vm.wallet?.currency ?: "KES"
    // Keying remember on charge.ref resets the PIN when a different charge becomes first, so
    // typing 1234 for one charge leaves the field empty for the next.
    var pin by remember(charge.ref) { mutableStateOf("") }

    // onDismiss is a no-op here, so this composable responds only to the Pay and Decline buttons.
    // Pay is enabled only for 4 to 6 digits while vm.busy is false, so "123" keeps it off. The
    // completion lambda passed to authoriseCharge does nothing.
    BpKeypadDialog(
        onDismiss = {},
        confirm = {
            TextButton(
                enabled = pin.length in 4..6 && !vm.busy,
                onClick = { vm.authoriseCharge(charge.ref, pin) {} },
            ) { Text(stringResource(R.string.action_pay))
            }
        },
        dismiss = {
            TextButton(onClick = { vm.declineCharge(charge.ref) }) {
                Text(stringResource(R.string.action_decline))
            }
        },
        title = { Text(stringResource(R.string.charge_confirm_payment)) },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                stringResource(R.string.charge_merchant_requesting, charge.merchant),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            Text(formatMoney(charge.amount, cur), fontSize = 26.sp, fontWeight = FontWeight.Black)
            // Whitespace-only references are skipped as well as empty ones.
            if (charge.reference.isNotBlank()) {
                Text(
                    stringResource(R.string.charge_for_reference, charge.reference),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(4.dp))
            // PIN input keeps digits only, at most 6 of them.
            BpField(
                value = pin,
                onValueChange = { pin = it.filter(Char::isDigit).take(6) },
                label = stringResource(R.string.charge_enter_pin_to_pay),
                keyboardType = KeyboardType.NumberPassword,
                password = true,
            )
        }
    }
}
