package com.galtatec.bridgepay.ui

import android.app.Activity
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R

/** Full-width filled button; shows a spinner instead of the text while [loading]. */
@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    // The button is disabled while loading, so a second tap cannot fire onClick again during the
    // same operation.
    Button(onClick = onClick, modifier = modifier.height(52.dp), enabled = enabled && !loading,
        shape = RoundedCornerShape(14.dp)) {
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
    }
}

/** Labelled single-line text field; [password] (or [masked]) hides what is typed. */
@Composable
fun BpField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    password: Boolean = false,
    masked: Boolean = false,
) {
    OutlinedTextField(
        value = value, onValueChange = onValueChange, label = { Text(label) },
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (password || masked) PasswordVisualTransformation() else VisualTransformation.None,
    )
}

/**
 * This is a thin wrapper over AlertDialog. content fills its text slot, and a null dismiss or
 * title leaves that slot out.
 */
@Composable
fun BpDialog(
    onDismiss: () -> Unit,
    confirm: @Composable () -> Unit,
    dismiss: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    AlertDialog(onDismissRequest = onDismiss, confirmButton = confirm, dismissButton = dismiss,
        title = title, text = content)
}

/**
 * Same shape as [BpDialog], drawn in the window instead of a separate dialog window, so the
 * in-app keypad of [BpKeypadHost] stays usable for the PIN typed into it.
 */
@Composable
fun BpKeypadDialog(
    onDismiss: () -> Unit,
    confirm: @Composable () -> Unit,
    dismiss: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // The scrim covers the whole box, and a tap anywhere outside the card calls onDismiss.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center) {
        // A disabled clickable on the card swallows taps, so presses inside the card never reach
        // the scrim's dismiss handler.
        Surface(Modifier.padding(24.dp).fillMaxWidth().clickable(enabled = false) {},
            shape = RoundedCornerShape(24.dp), tonalElevation = 6.dp) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                title?.let { ProvideTitle(it) }
                content()
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // dismiss is drawn before confirm, which puts confirm at the end edge of the
                    // row.
                    dismiss?.invoke()
                    confirm()
                }
            }
        }
    }
}

@Composable
private fun ProvideTitle(title: @Composable () -> Unit) {
    Box { androidx.compose.material3.ProvideTextStyle(MaterialTheme.typography.titleLarge) { title() } }
}

/** Shows and hides the in-app keypad that [BpKeypadHost] draws under the focused [BpKeypadField]. */
class BpKeypad {
    /**
     * This starts true, so setting target shows the pad without a call to show. hide keeps target
     * but suppresses the panel.
     */
    var visible by mutableStateOf(true)
        private set
    /** The focused keypad field, if any. */
    var target by mutableStateOf<KeypadTarget?>(null)
    fun show() { visible = true }
    fun hide() { visible = false }
}

/**
 * With no BpKeypadHost above, reads get this default pad, and nothing draws it.
 */
val LocalBpKeypad = staticCompositionLocalOf { BpKeypad() }

/** Root of the app's content; provides [LocalBpKeypad] and draws its pad while a field is focused. */
@Composable
fun BpKeypadHost(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val keypad = remember { BpKeypad() }
    CompositionLocalProvider(LocalBpKeypad provides keypad) {
        Column(modifier) {
            // Weight 1 gives the content the remaining height, so the pad pushes the content up
            // instead of covering it.
            Box(Modifier.weight(1f), content = content)
            val t = keypad.target
            // Done clears target, which hides the pad. visible keeps its current value.
            if (t != null && keypad.visible) KeypadPanel(t) { keypad.target = null }
        }
    }
}

@Composable
private fun KeypadPanel(t: KeypadTarget, onDone: () -> Unit) {
    // NUMBER leaves the bottom-left key empty, and an empty key is not clickable.
    val extra = when (t.kind) { BpKeypadKind.DECIMAL -> "."; BpKeypadKind.PHONE -> "+"; BpKeypadKind.NUMBER -> "" }
    val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf(extra, "0", "⌫"))
    Surface(tonalElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            rows.forEach { row ->
                Row(Modifier.fillMaxWidth()) {
                    row.forEach { k ->
                        Box(Modifier.weight(1f).height(48.dp).clickable(enabled = k.isNotEmpty()) {
                            val v = t.value()
                            // Keys only edit the end of the value. For example, "12" then 5 gives
                            // "125". Backspace on "" leaves "", because dropLast(1) of an empty
                            // string is empty.
                            t.onValueChange(if (k == "⌫") v.dropLast(1) else v + k)
                        }, contentAlignment = Alignment.Center) { Text(k, fontSize = 22.sp) }
                    }
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                androidx.compose.material3.TextButton(onClick = { t.onValueChange("") }) { Text(stringResource(R.string.keypad_clear)) }
                androidx.compose.material3.TextButton(onClick = onDone) { Text(stringResource(R.string.keypad_done)) }
            }
        }
    }
}

/** "KES 1,250.00". */
fun formatMoney(amount: Double, currency: String): String = "$currency %,.2f".format(amount)

/** Chip with the current app language; opens the language picker. */
@Composable
fun LanguageChip(onClick: () -> Unit) {
    val tag = LocaleManager.currentTag(LocalContext.current)
    // An unknown tag falls back to the tag in upper case, so "sw" becomes "SW".
    val name = AppLanguages.list.firstOrNull { it.tag == tag }?.native ?: tag.uppercase()
    Surface(onClick = onClick, shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surfaceVariant) {
        Text("🌐 $name", Modifier.padding(horizontal = 12.dp, vertical = 6.dp), fontSize = 13.sp,
            fontWeight = FontWeight.Medium)
    }
}

/** True when the device has an enrolled fingerprint or face that can unlock the app. */
fun biometricAvailable(ctx: Context): Boolean =
    Build.VERSION.SDK_INT >= 29 &&
        ctx.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

/** The system fingerprint/face prompt; [onSuccess] runs only on a recognised biometric. */
fun showBiometricPrompt(activity: Activity, onSuccess: () -> Unit, onError: (CharSequence) -> Unit) {
    // The prompt API does not exist below API 28, so callers get onError with an empty message.
    if (Build.VERSION.SDK_INT < 28) { onError(""); return }
    val prompt = BiometricPrompt.Builder(activity)
        .setTitle(activity.getString(R.string.bio_locked_title))
        .setSubtitle(activity.getString(R.string.bio_locked_subtitle))
        .setNegativeButton(activity.getString(android.R.string.cancel), activity.mainExecutor) { _, _ -> onError("") }
        .build()
    // The CancellationSignal is never kept, so code cannot cancel this prompt. Only the user or
    // the system ends it.
    prompt.authenticate(CancellationSignal(), activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) = onSuccess()
        // A null error string becomes "", so onError always receives a non-null value. Single
        // failed attempts are not forwarded.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) = onError(errString ?: "")
    })
}

/** Pager dots; the [current] one is long and green. */
@Composable
fun Dots(count: Int, current: Int, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only the dot at current is widened. A current outside 0 until count highlights no dot at
        // all.
        repeat(count) { i ->
            Box(Modifier.height(7.dp).size(width = if (i == current) 20.dp else 7.dp, height = 7.dp)
                .background(if (i == current) MaterialTheme.colorScheme.primary else Color(0xFFE3E7EA), RoundedCornerShape(4.dp)))
        }
    }
}
