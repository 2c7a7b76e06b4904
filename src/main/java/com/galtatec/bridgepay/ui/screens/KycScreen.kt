/*
 * Drives the identity-verification screen. It loads KYC status and schema from the view model,
 * seeds an editable form from the schema fields, and lets the user attach document images from the
 * camera or the gallery. A picked image goes through uriToJpegB64 into vm.uploadKycDoc under the
 * document code held in pendingDoc, which must be set before either launcher starts. The review
 * state decides whether the form appears at all: some states stop after a banner. Saving and
 * submitting both send a snapshot of the values map through vm.submitKyc and differ only in the
 * submit flag.
 */
package com.galtatec.bridgepay.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpField
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * KYC screen: tier card, review-state banners, account detail fields and
 * document uploads driven by the loaded KYC schema, then submission.
 * Documents come from the camera or the gallery; images are downscaled and
 * JPEG-compressed before the base64 upload.
 */
@Composable
fun KycScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    // Keyed on Unit, so both loads start once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadKyc(); vm.loadKycSchema() }
    val k = vm.kyc
    val schema = vm.kycSchema
    // Falls back to "KES" while the KYC record is not loaded yet or has no currency.
    val cur = k?.currency ?: "KES"
    val onboarding = vm.needsKycOnboarding

    // ---- form state: field values keyed by field code ----
    val values = remember { mutableStateMapOf<String, String>() }
    // Re-runs whenever a new schema arrives, but fills only codes missing from the map, so edits
    // survive a reload; for example, if the map holds name="Ann" and the reloaded schema has
    // name="", Ann stays.
    LaunchedEffect(schema) {
        schema?.fields?.forEach { f -> if (f.code !in values) values[f.code] = f.value }
    }
    // which doc awaits a picked image; launcher + camera file
    val pendingDoc = remember { mutableStateOf<String?>(null) }
    // The uri is null when the user backs out of the picker, and then nothing is uploaded;
    // pendingDoc is cleared in every case so a later pick can't reuse an old code.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val doc = pendingDoc.value
        // If conversion fails, uriToJpegB64 returns null and the upload is skipped without a
        // message.
        if (uri != null && doc != null) uriToJpegB64(ctx, uri)?.let { b64 -> vm.uploadKycDoc(doc, b64) {} }
        pendingDoc.value = null
    }
    val cameraUri = remember { mutableStateOf<Uri?>(null) }
    // The result carries only a success flag, so the target uri is read back from cameraUri, which
    // launchCamera sets just before launching.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val doc = pendingDoc.value; val uri = cameraUri.value
        if (ok && doc != null && uri != null) uriToJpegB64(ctx, uri)?.let { b64 -> vm.uploadKycDoc(doc, b64) {} }
        pendingDoc.value = null
    }
    // Each capture writes to a new timestamped file under cacheDir/docs; getUriForFile needs a
    // FileProvider declared with the authority packageName + ".fileprovider".
    fun launchCamera() {
        val dir = File(ctx.cacheDir, "docs").apply { mkdirs() }
        val file = File(dir, "kyc_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
        cameraUri.value = uri
        cameraLauncher.launch(uri)
    }
    // On denial nothing launches, and pendingDoc keeps its code until the next chooser action
    // overwrites it.
    val camPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) launchCamera()
    }
    // camera capture for a document, asking for the permission first when needed
    fun takePhoto(doc: String) {
        // Set before the permission request so that, after a grant, the camera result still knows
        // which document it belongs to.
        pendingDoc.value = doc
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) launchCamera()
        else camPerm.launch(Manifest.permission.CAMERA)
    }
    // two-option chooser for a document: camera or gallery
    val chooserDoc = remember { mutableStateOf<String?>(null) }
    // The dialog shows while chooserDoc is non-null, and both buttons clear it first; the gallery
    // button sets pendingDoc itself because it does not go through takePhoto.
    chooserDoc.value?.let { doc ->
        com.galtatec.bridgepay.ui.BpDialog(
            onDismiss = { chooserDoc.value = null },
            title = { Text(stringResource(R.string.kyc_add_document)) },
            confirm = {
                TextButton(onClick = {
                    chooserDoc.value = null
                    takePhoto(doc)
                }) { Text(stringResource(R.string.kyc_take_photo)) }
            },
            dismiss = {
                TextButton(onClick = {
                    chooserDoc.value = null
                    pendingDoc.value = doc
                    picker.launch("image/*")
                }) { Text(stringResource(R.string.kyc_choose_gallery)) }
            },
        ) { Text(stringResource(R.string.kyc_document_hint)) }
    }

    // The schema's state wins; the KYC record's state is used only when the schema has none.
    val appState = schema?.appState ?: k?.appState

    val title = stringResource(if (onboarding) R.string.kyc_title_identity else R.string.kyc_title_account)
    MoneyScaffold(title, nav) {
        if (onboarding) {
            Banner(
                stringResource(R.string.kyc_onboarding_banner),
                MaterialTheme.colorScheme.primary,
            )
        }
        // tier card
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
            content = { KycTierCardBody(k, cur, schema)() })

        // "rejected" and "more_info" show a banner and then fall through to the form; "submitted"
        // and "under_review" always stop here; "approved" stops only when the schema is complete
        // and otherwise shows the form.
        when (appState) {
            "rejected" -> {
                Banner(stringResource(R.string.kyc_banner_declined,
                    schema?.reviewNote.orEmpty()),
                    MaterialTheme.colorScheme.error)
            }
            "submitted", "under_review" -> {
                Banner(stringResource(R.string.kyc_banner_under_review),
                    MaterialTheme.colorScheme.tertiary)
                return@MoneyScaffold
            }
            "approved" -> if (schema?.complete == true) {
                Banner(stringResource(R.string.kyc_banner_fully_verified),
                    MaterialTheme.colorScheme.primary)
                return@MoneyScaffold
            }
            "more_info" -> {
                Banner(stringResource(R.string.kyc_banner_more_info,
                    schema?.reviewNote.orEmpty()),
                    MaterialTheme.colorScheme.tertiary)
            }
            else -> Unit
        }
        // Catches a complete schema whatever the app state is, including a null state.
        if (schema?.complete == true) {
            Banner(stringResource(R.string.kyc_banner_highest_level),
                MaterialTheme.colorScheme.primary)
            return@MoneyScaffold
        }

        // A null schema means it is still loading; below this return the compiler treats schema as
        // non-null.
        if (schema == null) {
            Text(stringResource(R.string.kyc_loading),
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            return@MoneyScaffold
        }

        // The upgrade heading shows only when the schema names a next tier.
        schema.nextTierLabel?.let { next ->
            Text(stringResource(R.string.kyc_upgrade_to, next), fontWeight = FontWeight.Bold)
            Text(stringResource(R.string.kyc_upgrade_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }

        // ---- guided step 1: account details ----
        if (schema.fields.isNotEmpty()) {
            Text(stringResource(R.string.kyc_your_details), fontWeight = FontWeight.SemiBold)
            schema.fields.forEach { f ->
                when (f.type) {
                    "select" -> DropdownField(f, values[f.code].orEmpty()) { values[f.code] = it }
                    "date" -> BpField(
                        values[f.code].orEmpty(), { values[f.code] = it },
                        stringResource(R.string.kyc_date_field_label, f.label))
                    else -> BpField(
                        values[f.code].orEmpty(), { values[f.code] = it }, f.label,
                        keyboardType = if (f.code.contains("number") || f.code == "kra_pin")
                            KeyboardType.Text else KeyboardType.Text,
                    )
                }
            }
            // Whitespace-only input counts as empty, so a required field holding "  " keeps the
            // button disabled.
            val fieldsOk = schema.fields.filter { it.required }
                .all { values[it.code].orEmpty().isNotBlank() }
            PrimaryButton(stringResource(R.string.kyc_save_details),
                enabled = fieldsOk && !vm.busy) {
                // Without a nextTier from the schema, "tier2" is sent; submit = false stores the
                // details without sending them for review, and toMap() passes a plain copy, not
                // the live state map.
                vm.submitKyc(values.toMap(), schema.nextTier ?: "tier2", submit = false) {
                    vm.setSnackbar("Saved.")
                }
            }
        }

        // ---- guided step 2: document uploads ----
        if (schema.documents.isNotEmpty()) {
            HorizontalDivider()
            Text(stringResource(R.string.kyc_upload_documents), fontWeight = FontWeight.SemiBold)
            // Tapping a row opens the camera-or-gallery chooser for that document code; taps are
            // ignored while the view model is busy.
            schema.documents.forEach { d ->
                Surface(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !vm.busy) { chooserDoc.value = d.code },
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                    content = { KycDocumentRow(vm, d)() },
                )
            }
        }

        // ---- submit ----
        val requiredFieldsOk = schema.fields.filter { it.required }
            .all { values[it.code].orEmpty().isNotBlank() }
        // all() on an empty list is true, so a schema with no documents only needs its required
        // fields filled.
        val docsOk = schema.documents.all { it.uploaded }
        val canSubmit = requiredFieldsOk && docsOk
        PrimaryButton(
            if (onboarding) stringResource(R.string.kyc_submit_finish) else stringResource(R.string.kyc_submit_review),
            enabled = canSubmit && !vm.busy,
            loading = vm.busy,
        ) {
            // In onboarding, a successful submit ends onboarding and moves to "transact", removing
            // "kyc" from the back stack so Back does not return to this screen.
            vm.submitKyc(values.toMap(), schema.nextTier ?: "tier2", submit = true) {
                vm.setSnackbar("Submitted! We'll review your details shortly.")
                if (onboarding) {
                    vm.finishKycOnboarding()
                    nav.navigate("transact") { popUpTo("kyc") { inclusive = true } }
                }
            }
        }
        // The hint does not depend on busy, so it stays visible for as long as a required field or
        // document is missing.
        if (!canSubmit) {
            Text(stringResource(R.string.kyc_complete_all),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

/**
 * Uses the same color for the text and, at 12% alpha, for the background tint.
 */
@Composable
internal fun Banner(text: String, color: androidx.compose.ui.graphics.Color) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
        color = color.copy(alpha = 0.12f)) {
        Text(text, Modifier.padding(14.dp), color = color,
            fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Options are pairs of stored code and shown label; the field shows the label whose code matches
 * value, or an empty string when none matches.
 */
@Composable
private fun DropdownField(f: com.galtatec.bridgepay.data.KycFieldSpec, value: String, onPick: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    // The box toggles expanded on anchor taps, and dismissing the menu collapses it.
    ExposedDropdownMenuBox(expanded = expanded.value, onExpandedChange = { expanded.value = it }) {
        OutlinedTextField(
            value = f.options.firstOrNull { it.first == value }?.second ?: "",
            onValueChange = {}, readOnly = true,
            modifier = Modifier.menuAnchor().fillMaxWidth(),
            label = { KycDropdownLabel(f)() },
            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
            shape = RoundedCornerShape(14.dp),
        )
        // Item clicks go to onPick, which stores the option's code in the caller's values map.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            content = { KycDropdownItems(f, onPick, expanded)(this) },
        )
    }
}

/**
 * Any code not listed, including null, shows as "Unverified".
 */
internal fun tierLabel(tier: String?) = when (tier) {
    "tier1" -> "Tier 1 — Basic"
    "tier2" -> "Tier 2 — Verified"
    "tier3" -> "Tier 3 — Enhanced"
    else -> "Unverified"
}

/**
 * Invalid base64 throws and returns null, while bytes that are not an image make decodeByteArray
 * return null.
 */
internal fun b64ToImageBitmap(b64: String): ImageBitmap? = try {
    val bytes = Base64.decode(b64, Base64.DEFAULT)
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
} catch (_: Exception) { null }

/** Downscale + JPEG-compress a picked/captured image to base64
 *  (longest side at most 1280 px). */
internal fun uriToJpegB64(ctx: Context, uri: Uri): String? {
    // Any failure while reading, decoding or compressing yields null.
    return try {
        val raw = ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and allocates no
        // pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(raw, 0, raw.size, bounds)
        var sample = 1
        val maxDim = 1280
        // Doubles sample until both sides, after integer division, fit in 1280; for a 4000x3000
        // image, 1 gives 4000, 2 gives 2000 and 4 gives 1000x750, so sample is 4. If the bounds
        // decode fails, the sides are -1, the loop never runs and the full decode below returns
        // null.
        while (bounds.outWidth / sample > maxDim || bounds.outHeight / sample > maxDim) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        val bmp = BitmapFactory.decodeByteArray(raw, 0, raw.size, opts) ?: return null
        val out = ByteArrayOutputStream()
        // JPEG quality 82, then NO_WRAP gives a single-line base64 string with no line breaks.
        bmp.compress(Bitmap.CompressFormat.JPEG, 82, out)
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    } catch (_: Exception) { null }
}
