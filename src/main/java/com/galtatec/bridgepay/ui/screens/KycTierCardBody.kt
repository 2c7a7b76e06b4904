/*
 * Draws the body of the KYC screen's tier card. It shows a bold heading for the tier and, when a
 * status is known, the daily send limit and maximum balance in the given currency. The heading
 * uses the schema's current tier label and falls back to tierLabel of the status tier.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.KycSchema
import com.galtatec.bridgepay.data.KycStatus
import com.galtatec.bridgepay.ui.formatMoney

/** Tier card of the KYC screen: the current tier and the limits it allows. */
class KycTierCardBody(
    private val k: KycStatus?,
    private val cur: String,
    private val schema: KycSchema?,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A blank or missing schema label becomes null through ifBlank, so the elvis falls
            // back to tierLabel. That call receives null when there is no status either.
            Text(schema?.currentTierLabel?.ifBlank { null } ?: tierLabel(k?.tier), fontSize = 18.sp, fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onPrimaryContainer)
            // With no status there are no limits to format, so the card shows only the heading.
            if (k != null) {
                Text(stringResource(R.string.kyc_daily_send_limit, formatMoney(k.dailySend, cur)), fontSize = 13.sp)
                Text(stringResource(R.string.kyc_max_balance, formatMoney(k.maxBalance, cur)), fontSize = 13.sp)
            }
        }
    }
}
