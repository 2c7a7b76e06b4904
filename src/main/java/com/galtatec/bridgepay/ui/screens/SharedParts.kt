package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpDialog
import com.galtatec.bridgepay.ui.BpKeypadDialog
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Accent colours shared by the feature screens.
val Teal = Color(0xFF0F8C8C)
val BoostBlue = Color(0xFF2E7CF6)
val Up = Color(0xFF1D9E55)
val Down = Color(0xFFD43C3C)
val Tz = Color(0xFF534AB7)

/** "KES 1,250.00". */
fun money(amount: Double, cur: String): String = formatMoney(amount, cur)

/** 07…, 7… and +254… numbers as 2547…. */
fun normalizeMsisdn(s: String): String {
    val d = s.filter { it.isDigit() }
    return when {
        d.startsWith("254") -> d
        d.startsWith("0") -> "254" + d.drop(1)
        d.length == 9 && (d.startsWith("7") || d.startsWith("1")) -> "254$d"
        else -> d
    }
}

/** Up to two initials of a name, "?" for a blank one. */
fun avatarInitials(name: String): String =
    name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }

/** Asks for the 4-digit PIN that authorises a payment (drawn in the window, like the charge prompt). */
@Composable
fun PinDialog(open: Boolean, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    if (!open) return
    var pin by remember { mutableStateOf("") }
    BpKeypadDialog(
        onDismiss = onDismiss,
        title = { Text(stringResource(R.string.mflow_enter_pin)) },
        confirm = { TextButton(enabled = pin.length == 4, onClick = { onConfirm(pin) }) { Text(stringResource(R.string.mflow_confirm_button)) } },
        dismiss = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.mflow_back)) } },
    ) {
        OutlinedTextField(pin, { pin = it.filter(Char::isDigit).take(4) }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text(stringResource(R.string.mflow_enter_pin)) }, visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
    }
}

/** The confirm step of a payment: who, the rows, amount, cost and total, then [onConfirm]. */
@Composable
fun ConfirmSheet(data: ConfirmData, onBack: () -> Unit, onConfirm: () -> Unit) {
    BpDialog(
        onDismiss = onBack,
        title = { Text(stringResource(R.string.mflow_confirm_title)) },
        confirm = { TextButton(onClick = onConfirm) { Text(data.cta) } },
        dismiss = { TextButton(onClick = onBack) { Text(stringResource(R.string.mflow_back)) } },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(stringResource(R.string.mflow_send_to), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Text(data.recipientName, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            if (data.recipientSub.isNotBlank()) Text(data.recipientSub, color = MaterialTheme.colorScheme.onSurfaceVariant)
            HorizontalDivider()
            (data.rows + listOf(
                stringResource(R.string.mflow_amount) to formatMoney(data.amount, data.currency),
                stringResource(R.string.mflow_transaction_cost) to formatMoney(data.fee, data.currency),
                stringResource(R.string.mflow_total) to formatMoney(data.amount + data.fee, data.currency),
            )).forEach { (k, v) ->
                Row { Text(k, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant); Text(v, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}

/**
 * A payment screen: [content] and a Continue button; Continue builds the [confirm] data (a
 * suspend call, as it quotes the fee), the confirm sheet asks to go on, and the PIN goes to [onPin].
 */
@Composable
fun TxnFlow(
    title: String,
    nav: NavController,
    vm: AppViewModel,
    canContinue: Boolean,
    confirm: suspend () -> ConfirmData,
    onPin: (String) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<ConfirmData?>(null) }
    var askPin by remember { mutableStateOf(false) }
    MoneyScaffold(title, nav) {
        content()
        PrimaryButton(stringResource(R.string.mflow_continue), enabled = canContinue && !vm.busy, loading = vm.busy) {
            scope.launch(Dispatchers.Main) { data = confirm() }
        }
    }
    data?.let { d -> ConfirmSheet(d, onBack = { data = null }, onConfirm = { data = null; askPin = true }) }
    PinDialog(open = askPin, onDismiss = { askPin = false }, onConfirm = { pin -> askPin = false; onPin(pin) })
}

/** A favourite (or "add") tile in a payment screen's favourites row; long-press to remove. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavTile(label: String, sub: String?, onClick: () -> Unit, onLongClick: (() -> Unit)? = null) {
    Column(Modifier.width(72.dp).clip(RoundedCornerShape(12.dp)).combinedClickable(onClick = onClick, onLongClick = onLongClick)
        .padding(vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(44.dp).background(PbGreen.copy(alpha = 0.14f), CircleShape), contentAlignment = Alignment.Center) {
            Text(avatarInitials(label), color = PbGreen, fontWeight = FontWeight.Bold)
        }
        Text(label, fontSize = 11.sp, maxLines = 1)
        if (sub != null) Text(sub, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}

/** A labelled field of a paybill-style form. */
@Composable
fun RichField(value: String, onChange: (String) -> Unit, placeholder: String, keyboard: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = true, placeholder = { Text(placeholder) },
        label = { Text(placeholder) }, shape = RoundedCornerShape(14.dp), keyboardOptions = KeyboardOptions(keyboardType = keyboard))
}

/** Amount field with the currency in front; keeps digits and one decimal point. */
@Composable
fun AmountFieldKsh(value: String, onChange: (String) -> Unit, cur: String) {
    OutlinedTextField(value, { v -> onChange(v.filter { it.isDigit() || it == '.' }) }, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(stringResource(R.string.mflow_amount)) }, prefix = { Text("$cur ") }, shape = RoundedCornerShape(14.dp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/** A labelled amount field of an estimator. */
@Composable
fun EstField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), singleLine = true, label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/** Two or more tabs as one pill-shaped segmented control. */
@Composable
fun SegmentedTabs(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(50)).background(MaterialTheme.colorScheme.surfaceVariant).padding(4.dp)) {
        labels.forEachIndexed { i, l ->
            Surface(onClick = { onSelect(i) }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(50),
                color = if (i == selected) MaterialTheme.colorScheme.primary else Color.Transparent) {
                Text(l, Modifier.padding(vertical = 8.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    color = if (i == selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Settings row with a switch. */
@Composable
fun ToggleRow(icon: ImageVector, title: String, subtitle: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(subtitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/** Settings row that opens another screen. */
@Composable
fun NavRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    Surface(onClick = onClick, color = Color.Transparent) {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(subtitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text("›", fontSize = 20.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
