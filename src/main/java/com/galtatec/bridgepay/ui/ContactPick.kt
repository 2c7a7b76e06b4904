/*
 * Returns a click handler that fetches one phone number from the system contact picker. The
 * returned lambda checks READ_CONTACTS and either opens the picker directly or requests the
 * permission first; a granted permission then opens the picker. The picker's result is queried for
 * its number column, stripped to digits and passed to onPicked. Failures report a localized
 * message through onError, while a cancelled pick reports nothing.
 */
package com.galtatec.bridgepay.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat

/**
 * Pick via the system contact picker (ACTION_PICK + Phone.CONTENT_URI), asking for
 * READ_CONTACTS first when it is not yet granted.
 * Calls [onPicked] with the digits-only number, or [onError] with a friendly message.
 */
@Composable
fun rememberContactNumberPicker(onPicked: (String) -> Unit, onError: (String) -> Unit = {}): () -> Unit {
    val ctx = LocalContext.current
    // Messages are resolved here during composition because stringResource cannot be called inside
    // the launcher callbacks.
    val msgNoNumber = stringResource(com.galtatec.bridgepay.R.string.contactpick_no_number)
    val msgCantRead = stringResource(com.galtatec.bridgepay.R.string.contactpick_cant_read)
    val msgCantReadTypeInstead = stringResource(com.galtatec.bridgepay.R.string.contactpick_cant_read_type_instead)
    val msgNoContactsApp = stringResource(com.galtatec.bridgepay.R.string.contactpick_no_contacts_app)
    val msgAllowAccess = stringResource(com.galtatec.bridgepay.R.string.contactpick_allow_access)
    val msgCantOpen = stringResource(com.galtatec.bridgepay.R.string.contactpick_cant_open)
    
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        try {
            val uri = res.data?.data
            // A cancelled pick or a result without a URI returns silently, with no onError call.
            if (res.resultCode != Activity.RESULT_OK || uri == null) return@rememberLauncherForActivityResult
            ctx.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use { c ->
                if (c.moveToFirst()) {
                    // A null column becomes empty and so reports msgNoNumber; "+1 (555) 010-2030"
                    // becomes "15550102030".
                    val num = (c.getString(0) ?: "").filter { it.isDigit() }
                    if (num.isNotBlank()) onPicked(num) else onError(msgNoNumber)
                } else onError(msgCantRead)
            } ?: onError(msgCantRead)
        } catch (e: Exception) { onError(msgCantReadTypeInstead) }
    }
    // The permission callback and the returned lambda share this one picker-launching lambda.
    val launchPicker = remember(pickLauncher, onError, msgNoContactsApp) { {
        try {
            // An ActivityNotFoundException when no app handles ACTION_PICK lands in the catch
            // below.
            pickLauncher.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
        } catch (e: Exception) { onError(msgNoContactsApp) }
    } }
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchPicker() else onError(msgAllowAccess)
    }
    // Without keys, this lambda is built once and kept across recompositions.
    return remember { {
        try {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                launchPicker() else permLauncher.launch(Manifest.permission.READ_CONTACTS)
        } catch (e: Exception) { onError(msgCantOpen) }
    } }
}
