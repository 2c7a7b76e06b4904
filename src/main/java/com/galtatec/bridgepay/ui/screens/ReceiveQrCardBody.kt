/*
 * Builds the receive card as one centered column whose children stack top to bottom in a fixed
 * order: an initials badge, the name, the phone number, the QR area and the brand line. Each value
 * comes from the constructor, so the card only shows what the caller passes in, and the view model
 * is read just for its brand name. The QR slot shows either the bitmap or an error text, depending
 * on whether a bitmap was supplied.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.WalletInfo
import com.galtatec.bridgepay.vm.AppViewModel

// Card content of the receive screen: wallet initials, name, phone number, QR code and brand name.
internal class ReceiveQrCardBody(
    private val w: WalletInfo?,
    private val msisdn: String,
    private val qr: ImageBitmap?,
    private val vm: AppViewModel,
) {

    /**
     * Being an operator invoke, a built instance is drawn by calling it like a function, as
     * ReceiveQrCardBody(...)(), from inside another composable.
     */
    @Composable
    operator fun invoke() {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 56 dp rounded tile in the theme's container colour holds the two-letter badge
                // centred.
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Takes up to two leading characters and uppercases them, so a name of "maria"
                    // shows "MA". When there is no wallet or no name, it shows "BP".
                    Text(
                        text = (w?.name?.take(2) ?: "BP").uppercase(),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(Modifier.height(12.dp))

                Text(
                    text = w?.name ?: "",
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )

                Text(
                    text = msisdn,
                    color = Color.DarkGray,
                    fontSize = 14.sp,
                )

                Spacer(Modifier.height(18.dp))

                // Because qr is a private val, Kotlin smart-casts it to non-null inside this
                // branch, so it can be passed straight to Image.
                if (qr != null) {
                    Image(
                        bitmap = qr,
                        contentDescription = stringResource(R.string.rqr_my_qr_code),
                        modifier = Modifier.size(240.dp),
                    )
                } else {
                    // Shown in red in place of the 240 dp image, so the column gets shorter when
                    // no QR bitmap is supplied.
                    Text(stringResource(R.string.rqr_qr_generate_failed), color = Color.Red)
                }

                Spacer(Modifier.height(10.dp))
                Text(text = vm.brandName, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black)
            }
    }
}
