/*
 * Lists the device's phone contacts so one number can be picked for use elsewhere in the app.
 * readDeviceContacts queries the contacts provider and de-duplicates the rows. ContactsScreen asks
 * for READ_CONTACTS, loads the list off the main thread once access is granted, and filters it by
 * the search text. A tapped contact's number is normalised and stored in vm.contactPicked before
 * the screen pops.
 */
package com.galtatec.bridgepay.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The device's contacts that have a phone number, by name (the host's contacts provider). */
internal fun readDeviceContacts(ctx: Context): List<DeviceContact> {
    // Each row has the columns in this order: name at index 0 and number at index 1, read by
    // position below.
    val phone = ContactsContract.CommonDataKinds.Phone.NUMBER
    val name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
    // The provider sorts rows by name. A null cursor gives an empty list, and use closes the
    // cursor.
    return ctx.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(name, phone), null, null,
        "$name ASC")?.use { c ->
        val out = mutableListOf<DeviceContact>()
        while (c.moveToNext()) {
            val n = c.getString(0).orEmpty(); val p = c.getString(1).orEmpty()
            // Rows whose number has no digit are dropped. A blank name falls back to the number
            // itself.
            if (p.any(Char::isDigit)) out += DeviceContact(n.ifBlank { p }, p)
        }
        // Two rows with the same name and the same normalised number collapse into the first one,
        // so the same number saved in two formats under one name shows once.
        out.distinctBy { it.name to normalizeMsisdn(it.number) }
    } ?: emptyList()
}

/** Pick a phone number from the device's contacts (asks for READ_CONTACTS); the pick goes to vm.contactPicked. */
@Composable
fun ContactsScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
    }
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    // Asks once when the screen first appears without access; runCatching swallows a launch
    // failure.
    LaunchedEffect(Unit) { if (!granted) runCatching { ask.launch(Manifest.permission.READ_CONTACTS) } }
    // Keyed on granted, so the contacts load as soon as access is granted. The list stays null
    // while loading or without access, and a read failure gives an empty list.
    val contacts by produceState<List<DeviceContact>?>(null, granted) {
        value = if (granted) withContext(Dispatchers.IO) { runCatching { readDeviceContacts(ctx) }.getOrDefault(emptyList()) } else null
    }
    var q by remember { mutableStateOf("") }
    MoneyScaffold(stringResource(R.string.contacts_title), nav) {
        val all = contacts
        if (!granted) {
            Text(stringResource(R.string.contacts_permission_rationale))
            PrimaryButton(stringResource(R.string.contacts_allow_access)) { runCatching { ask.launch(Manifest.permission.READ_CONTACTS) } }
            return@MoneyScaffold
        }
        BpField(q, { q = it }, stringResource(R.string.contacts_search_placeholder))
        // While loading, only the search field is drawn.
        if (all == null) return@MoneyScaffold
        val shown = all.filter { q.isBlank() || it.name.contains(q.trim(), true) || it.number.filter(Char::isDigit).contains(q.filter(Char::isDigit).ifEmpty { "\u0000" }) }
        if (all.isEmpty()) Text(stringResource(R.string.contacts_empty))
        else if (shown.isEmpty()) Text(stringResource(R.string.contacts_no_matches))
        shown.forEach { c ->
            Row(Modifier.fillMaxWidth().clickable {
                // The stored value is the normalised number, not the text shown in the row.
                vm.contactPicked = normalizeMsisdn(c.number)
                nav.popBackStack()
            }.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(avatarInitials(c.name), Modifier.width(36.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(c.name, fontWeight = FontWeight.SemiBold)
                    Text(c.number, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}
