/*
 * Renders a two-field currency estimator for one GlobalCard that converts between USD and KES at
 * the card's usdRate. The caller owns both text states, so typed values outlive this object and
 * survive recomposition. Each field's change handler stores the edited text as typed and rewrites
 * the other field from it, so whichever field was edited last drives the pair. The handlers are
 * remembered per card, so a different card yields handlers that use its rate.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.GlobalCard

// USD <-> KES estimator: editing one field recomputes the other from the card's USD rate.
internal class GlobalCardEstimator(
    private val card: GlobalCard,
    private val estUsd: MutableState<String>,
    private val estKes: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The rate is shown with grouping and two decimals, so a rate of 1234.5 reads
            // "1,234.50".
            Text(
                stringResource(R.string.global_usd_rate, "%,.2f".format(card.usdRate)),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            // Keying remember on card rebuilds the handler when the card changes; without the key,
            // a handler remembered for an earlier card would keep converting at that card's rate.
            EstField("🇺🇸 USD", estUsd.value, onChange = remember(card) {
                { v: String ->
                    estUsd.value = v
                    // Only the USD field is stored as typed; the KES field is overwritten with the
                    // product, e.g. "100" at rate 129.5 gives "12,950.00". Unparseable input such
                    // as "" clears it; grouping commas are ignored.
                    estKes.value = v.replace(",", "").toDoubleOrNull()?.let { "%,.2f".format(card.usdRate * it) } ?: ""
                }
            })
            // With a null contentDescription, accessibility services skip this arrow.
            Icon(
                Icons.Outlined.SwapVert,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .size(22.dp),
            )
            EstField("🇰🇪 KES", estKes.value, onChange = remember(card) {
                { v: String ->
                    estKes.value = v
                    // The reverse conversion divides by the rate, so "12,950" at 129.5 gives
                    // "100.00". A rate of zero or below clears the USD field instead of dividing.
                    estUsd.value = v.replace(",", "").toDoubleOrNull()?.let { kes ->
                        if (card.usdRate > 0) "%,.2f".format(kes / card.usdRate) else ""
                    } ?: ""
                }
            })
        }
    }
}
