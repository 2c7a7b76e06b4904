/*
 * Shows the current wallet's number as a QR image on a white card and offers a button that shares
 * the number as plain text. The QR bitmap is cached per number, and the share button sends a text
 * intent through the system chooser.
 */
package com.galtatec.bridgepay.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.BpQr
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.ui.qrBitmap
import com.galtatec.bridgepay.vm.AppViewModel

/** Receive money QR screen (no custom amount): the wallet number encoded as a send QR,
 *  plus a button to share the number as text. */
@Composable
fun ReceiveQrScreen(vm: AppViewModel, nav: NavController) {
    val ctx = LocalContext.current
    val w = vm.wallet
    // With no wallet, msisdn is empty, and both the QR and the share text are built from that
    // empty value.
    val msisdn = w?.msisdn.orEmpty()
    // Rebuilt only when the number changes; any exception while encoding or drawing becomes null,
    // which is passed to the card body instead of crashing.
    val qr = remember(msisdn) { runCatching { qrBitmap(BpQr.send(msisdn)) }.getOrNull() }
    MoneyScaffold(stringResource(R.string.rqr_receive_money), nav) {
        Text(
            stringResource(R.string.rqr_show_qr_hint, vm.brandName),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
        )
        Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = Color.White, shadowElevation = 2.dp) {
            // ReceiveQrCardBody returns a function, which is invoked at once inside the Surface.
            ReceiveQrCardBody(w, msisdn, qr, vm)()
        }
        val shareBody = stringResource(R.string.rqr_share_body, vm.brandName, msisdn)
        val shareChooserTitle = stringResource(R.string.rqr_share_chooser_title)
        // The click lambda is kept across recompositions until the share text, context or chooser
        // title changes.
        PrimaryButton(stringResource(R.string.rqr_share_my_number), onClick = remember(shareBody, ctx, shareChooserTitle) {
            {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"; putExtra(Intent.EXTRA_TEXT, shareBody)
                }
                // Wrapping the intent in a chooser makes the app picker appear on every share.
                ctx.startActivity(Intent.createChooser(send, shareChooserTitle))
            }
        })
    }
}
