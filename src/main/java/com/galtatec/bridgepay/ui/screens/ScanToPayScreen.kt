/*
 * The scan-to-pay screen, with one tab that decodes QR codes from the camera and one that shows
 * the user's own QR, optionally carrying an amount. Decoded text goes through ScanToPayCallback,
 * which writes the recipient and amount into AppViewModel fields and then navigates to the route
 * named by the QR, so the target screen reads them after arriving. The camera view is created
 * once, stored in state, and paused and resumed with the lifecycle through an observer added in a
 * DisposableEffect. The amount sheet is drawn as an overlay over the Scaffold inside the same Box.
 */
package com.galtatec.bridgepay.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpQr
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.qrBitmap
import com.galtatec.bridgepay.vm.AppViewModel
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** The amount a scanned QR locked, as the text of an amount field ("" when it locked none). */
internal fun scannedAmount(vm: AppViewModel): String =
    vm.scanAmount.takeIf { it > 0 }?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: ""

/**
 * The scanner's callback: a decoded BridgePay QR opens the matching payment (send, buy goods, pay
 * bill) with its recipient and any locked amount filled in; other codes show a hint and scanning goes on.
 */
internal class ScanToPayCallback(private val vm: AppViewModel, private val nav: NavController) : BarcodeCallback {
    /**
     * A null decoded text is passed on as an empty string.
     */
    override fun barcodeResult(result: BarcodeResult) { onText(result.text.orEmpty()) }

    /**
     * Usable with raw text too, not only from the camera callback.
     */
    fun onText(raw: String) {
        // Text that is not a BridgePay QR only shows the intro hint; continuous decoding keeps the
        // camera scanning for the next code.
        val (booth, dest) = BpQr.parse(raw) ?: return vm.setSnackbar(vm.rs(R.string.scan_intro))
        // Set before navigating so the payment screen can prefill it.
        vm.scanAmount = BpQr.amountOf(raw)
        // The "send" route takes a normalized phone number and clears any previous recipient name;
        // every other route receives the raw reference in scanRef.
        when (booth) {
            "send" -> { vm.sendDest = normalizeMsisdn(dest); vm.sendDestName = "" }
            else -> vm.scanRef = dest
        }
        // The QR's route name is navigated to directly, and "scanpay" is popped inclusive so back
        // from the payment skips the scanner.
        nav.navigate(booth) { popUpTo("scanpay") { inclusive = true } }
    }
}

/** Scan a QR to pay (the camera), or show my QR, with an optional amount, to get paid. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScanToPayScreen(vm: AppViewModel, nav: NavController) {
    // tab 0 is the scanner, 1 my QR; an amount of 0.0 means the QR carries no amount; sheet shows
    // the add-amount overlay, whose text is held in the state below.
    var tab by remember { mutableStateOf(0) }
    var amount by remember { mutableStateOf(0.0) }
    var sheet by remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    // The Box lets the amount sheet draw over the whole Scaffold, top bar included.
    Box(Modifier.fillMaxSize()) {
        Scaffold(containerColor = Color(0xFF101418), topBar = {
            TopAppBar(title = { Text(stringResource(R.string.scan_title), color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { ScanToPayBackButton(nav)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF101418)))
        }) { pad ->
            Column(Modifier.fillMaxSize().padding(pad).padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                SegmentedTabs(listOf(stringResource(R.string.scan_tab_scan), stringResource(R.string.scan_tab_myqr)), tab) { tab = it }
                // Adding or changing an amount clears the sheet's text before opening it; removing
                // sets the amount back to 0.0, which removes it from the QR payload.
                if (tab == 0) ScanTab(vm, nav)
                else MyQrTab(vm, amount, onAdd = { text.value = ""; sheet = true }, onRemove = { amount = 0.0 })
            }
        }
        // Tapping the dimmed backdrop closes the sheet without changing the amount.
        if (sheet) Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)).clickable { sheet = false },
            contentAlignment = Alignment.BottomCenter) {
            Surface(Modifier.fillMaxWidth().clickable(enabled = false) {}, shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)) {
                Column(Modifier.padding(top = 20.dp)) {
                    // Input keeps only digits and dots; confirming stores the amount and closes
                    // the sheet in one step.
                    ScanToPayAddAmountSheet({ text.value = it.filter { c -> c.isDigit() || c == '.' } },
                        { amount = it; sheet = false }, text, vm.wallet?.currency ?: "KES")()
                }
            }
        }
    }
}

@Composable
private fun ScanTab(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    // Starts from the permission's current state and is updated by the launcher's result, so
    // granting takes effect without leaving the tab.
    var granted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    Text(stringResource(R.string.scan_intro), color = Color.White, fontSize = 13.sp)
    // Without permission the camera view is never composed; the early return skips everything
    // below.
    if (!granted) {
        Text(stringResource(R.string.scan_allow_camera_msg), color = Color.White)
        PrimaryButton(stringResource(R.string.scan_allow_camera_btn)) { ask.launch(Manifest.permission.CAMERA) }
        return
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered per vm and nav so the view created once below keeps a callback bound to the
    // current pair.
    val callback = remember(vm, nav) { ScanToPayCallback(vm, nav) }
    var barcodeView by remember { mutableStateOf<DecoratedBarcodeView?>(null) }
    // The factory runs once: it blanks the status text, starts continuous decoding, and stores the
    // view in state, which re-keys the effect below.
    AndroidView(modifier = Modifier.fillMaxWidth().height(340.dp), factory = { c ->
        DecoratedBarcodeView(c).also { v -> v.setStatusText(""); v.decodeContinuous(callback); barcodeView = v }
    })
    // Keyed on barcodeView, so it first runs with null and then again once the view exists. Adding
    // the observer while already resumed replays ON_RESUME, which starts the camera immediately.
    DisposableEffect(lifecycleOwner, barcodeView) {
        val v = barcodeView
        val obs = LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) v?.resume() else if (e == Lifecycle.Event.ON_PAUSE) v?.pause()
        }
        lifecycleOwner.lifecycle.addObserver(obs)
        // Its result is the disposal that runs when the view, the lifecycle owner or the tab
        // changes.
        ScanTabCameraCleanup(lifecycleOwner, obs, v)
    }
}

@Composable
private fun MyQrTab(vm: AppViewModel, amount: Double, onAdd: () -> Unit, onRemove: () -> Unit) {
    val w = vm.wallet
    val msisdn = w?.msisdn.orEmpty()
    // With no wallet the number is empty, and the payload still carries any amount set here.
    val payload = BpQr.send(msisdn, amount)
    // Remembered per payload, so the bitmap is redrawn only when the number or amount changes; a
    // failure leaves null and shows the error text instead.
    val qr = remember(payload) { runCatching { qrBitmap(payload) }.getOrNull() }
    Text(stringResource(R.string.scan_myqr_intro), color = Color.White, fontSize = 13.sp)
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = Color.White) {
        Column(Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(w?.name.orEmpty(), color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(msisdn, color = Color.DarkGray)
            if (qr != null) Image(qr, stringResource(R.string.scan_my_qr_code), Modifier.size(220.dp))
            else Text(stringResource(R.string.scan_qr_generate_failed), color = Color.Red)
            // The amount is printed under the code only when one is set.
            if (amount > 0) Text(money(amount, w?.currency ?: "KES"), color = Color.Black, fontWeight = FontWeight.Black, fontSize = 20.sp)
        }
    }
    // With an amount set the user can change or remove it; otherwise a single button offers to add
    // one.
    if (amount > 0) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedButton(onAdd, Modifier.weight(1f)) { Text(stringResource(R.string.scan_change_amount), color = Color.White) }
        OutlinedButton(onRemove, Modifier.weight(1f)) { Text(stringResource(R.string.scan_remove), color = Color.White) }
    } else PrimaryButton(stringResource(R.string.scan_add_amount_to_qr), onClick = onAdd)
}
