/*
 * Renders a KYC document's status row from two sources: the spec's uploaded flag and a thumbnail
 * string looked up in the view model's kycDocThumbs map by document code. Either source marks the
 * document as shown, which sets the badge color, the check-or-upload icon, its tint and the status
 * text together. When the thumbnail yields a bitmap, that bitmap replaces the icon inside the
 * badge, and the result is cached per thumbnail value.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.KycDocSpec
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Row for one KYC document: a 40dp badge, then its label and status line. Invoked from the
 * content lambda of the document's card.
 */
class KycDocumentRow(
    private val vm: AppViewModel,
    private val d: KycDocSpec,
) {
    @Composable
    operator fun invoke() {
            Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // A null result means no thumbnail is held for this code, though d.uploaded can
                // still mark the document as shown.
                val thumb = vm.kycDocThumbs[d.code]
                val shown = d.uploaded || thumb != null
                Box(
                    modifier = Modifier.size(40.dp).clip(RoundedCornerShape(11.dp))
                        .background(if (shown) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    // Keyed on thumb, so the string is decoded again only when the map entry
                    // changes, not on every recomposition; a null thumb gives null without calling
                    // the decoder.
                    val bmp = remember(thumb) { thumb?.let { b64ToImageBitmap(it) } }
                    // A shown document with no usable bitmap falls back to the check icon, for
                    // example uploaded = true with no map entry.
                    if (bmp != null) {
                        // Crop scaling fills the whole 40dp square and trims whichever dimension
                        // overflows.
                        Image(
                            bitmap = bmp, contentDescription = null,
                            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(11.dp)),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        Icon(
                            if (shown) Icons.Filled.CheckCircle else Icons.Outlined.CloudUpload,
                            null, Modifier.size(22.dp),
                            tint = if (shown) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Spacer(Modifier.width(14.dp))
                // Weight 1f gives the text column all the width left after the 40dp badge and the
                // 14dp spacer.
                Column(Modifier.weight(1f)) {
                    Text(d.label, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                    // Uses the same shown flag as the badge, so the status text and the icon
                    // always agree.
                    Text(
                        if (shown) stringResource(R.string.kyc_doc_uploaded) else stringResource(R.string.kyc_doc_tap_to_add),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                    )
                }
            }

    }
}
