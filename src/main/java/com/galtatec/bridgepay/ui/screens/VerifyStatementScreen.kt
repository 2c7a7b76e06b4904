/*
 * Builds a Compose screen where the user enters a statement code, national ID and paid-in and
 * paid-out amounts, asks the view model to verify them, and shows the answer in a card. The four
 * inputs and the last result are remembered strings and a nullable result held by the screen
 * composable. Each field's change lambda filters the text before storing it. The verify button
 * passes the current strings to vm.verifyStatement with a callback that stores the result. Storing
 * it recomposes the screen, and ResultCard and Detail then render the returned StatementVerify.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.GppGood
import androidx.compose.material.icons.outlined.HighlightOff
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.StatementVerify
import com.galtatec.bridgepay.ui.BpKeypadField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.bpKeypadKindOf
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Verify a statement: the user enters the statement code together with the national ID and the
 * paid-in / paid-out amounts, and the result is shown as a verified / not-verified card with the
 * statement details.
 */
@Composable
fun VerifyStatementScreen(vm: AppViewModel, nav: NavController) {
    // The remember calls keep these values across recompositions of this composable, and every
    // field reads and writes them directly.
    var nationalId by remember { mutableStateOf("") }
    var paidIn by remember { mutableStateOf("") }
    var paidOut by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // This stays null until the first verification callback runs, so the screen shows no result
    // card before then.
    var result by remember { mutableStateOf<StatementVerify?>(null) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.vstmt_title)) },
                navigationIcon = {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { inner ->
        Column(
            Modifier.fillMaxSize().padding(inner).padding(20.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header mark
            Box(Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.GppGood, contentDescription = null, modifier = Modifier.size(34.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.vstmt_heading), fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(
                stringResource(R.string.vstmt_subtitle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(20.dp))
            // Only letters and digits are kept, so "AB-12 3" is stored as "AB123". isLetterOrDigit
            // is Unicode-aware, so non-Latin letters also pass.
            Field(stringResource(R.string.vstmt_field_national_id), nationalId, { nationalId = it.filter { c -> c.isLetterOrDigit() } }, KeyboardType.Text)
            // Only digits, '.' and ',' survive, so "1,250.50 KES" becomes "1,250.50". The text is
            // passed on unparsed, and any number parsing happens in the view model.
            Field(stringResource(R.string.vstmt_field_paid_in), paidIn, { paidIn = it.filter { c -> c.isDigit() || c == '.' || c == ',' } }, KeyboardType.Number, stringResource(R.string.vstmt_hint_amount))
            Field(stringResource(R.string.vstmt_field_paid_out), paidOut, { paidOut = it.filter { c -> c.isDigit() || c == '.' || c == ',' } }, KeyboardType.Number, stringResource(R.string.vstmt_hint_amount))
            Field(
                stringResource(R.string.vstmt_field_code), code,
                { code = it.filter { c -> c.isLetterOrDigit() }.uppercase().take(12) },
                KeyboardType.Text, stringResource(R.string.vstmt_hint_code),
            )

            // The card appears once a result is stored and stays until the next callback replaces
            // it, even while a new request is running.
            result?.let { r ->
                Spacer(Modifier.height(16.dp))
                ResultCard(r)
            }

            Spacer(Modifier.height(20.dp))
            // The national ID is not required to enable the button. Including the busy flag keeps
            // the button disabled while a verification is in progress, which prevents a second
            // submission.
            val canVerify = code.isNotBlank() && paidIn.isNotBlank() && paidOut.isNotBlank() && !vm.verifyBusy
            PrimaryButton(
                if (vm.verifyBusy) stringResource(R.string.vstmt_verifying) else stringResource(R.string.vstmt_verify_button),
                Modifier.fillMaxWidth(),
                canVerify,
                onClick = { vm.verifyStatement(code, paidIn, paidOut, nationalId) { result = it } },
            )
        }
    }
}

/**
 * Lays out a label, the input and an optional hint. A blank hint adds neither the hint text nor
 * its spacer.
 */
@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit, kbd: KeyboardType, hint: String = "") {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        // Fields with a matching built-in keypad get a read-only text field driven by that keypad.
        val bpKind = bpKeypadKindOf(kbd)
        // The same value and onChange go to both the wrapper and the inner FieldBase, so the
        // filtering lambdas apply whichever path is taken. The slot's first argument sets
        // readOnly, and its second argument is ignored.
        if (bpKind == null) FieldBase(value, onChange, kbd) else BpKeypadField(value, onChange, label, bpKind) { ro, _ -> FieldBase(value, onChange, kbd, readOnly = ro) }
        if (hint.isNotBlank()) {
            Spacer(Modifier.height(3.dp))
            Text(hint, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun FieldBase(
    value: String, onChange: (String) -> Unit, kbd: KeyboardType,
    readOnly: Boolean = false,
) {
    // The keyboard options carry only the keyboard type. Auto-correct, capitalization and IME
    // actions are left at their defaults.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        readOnly = readOnly,       // readOnly routes input to the built-in keypad
        keyboardOptions = KeyboardOptions(keyboardType = kbd),
        singleLine = true, shape = RoundedCornerShape(14.dp),
    )
}

@Composable
private fun ResultCard(r: StatementVerify) {
    // The validity flag picks one colour, which is then reused for the 8% background tint, the
    // icon and the heading, so a valid result reads entirely in the primary colour and an invalid
    // one entirely in the error colour.
    val tone = if (r.valid) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = tone.copy(alpha = 0.08f)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(if (r.valid) Icons.Filled.CheckCircle else Icons.Outlined.HighlightOff, contentDescription = null, modifier = Modifier.size(22.dp), tint = tone)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (r.valid) stringResource(R.string.vstmt_verified) else stringResource(R.string.vstmt_not_verified),
                    color = tone, fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.height(6.dp))
            // The message is shown for both valid and invalid results. The details below it appear
            // only for valid ones.
            Text(r.message, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface)
            if (r.valid) {
                Spacer(Modifier.height(10.dp))
                Detail(stringResource(R.string.vstmt_detail_mobile), r.mobile)
                Detail(stringResource(R.string.vstmt_detail_period), r.period)
                // "%,.2f" groups thousands and keeps two decimals, so 12345.6 becomes "12,345.60".
                // String.format without a locale uses the default locale, so the separators follow
                // the device settings. The formatted amount is then inserted into the amount
                // string resource.
                Detail(stringResource(R.string.vstmt_detail_total_in), stringResource(R.string.vstmt_amount_kes, String.format("%,.2f", r.totalIn)))
                Detail(stringResource(R.string.vstmt_detail_total_out), stringResource(R.string.vstmt_amount_kes, String.format("%,.2f", r.totalOut)))
            }
        }
    }
}

@Composable
private fun Detail(k: String, v: String) {
    // SpaceBetween places the key at the left edge and the value at the right edge of each row.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(k, fontSize = 12.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(v, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
    }
}
