/*
 * Renders one insurance claim as a padded column. A header row pairs the bold claim name with a
 * status badge, and grey detail lines follow. The nights, approved amount and rejection reason
 * lines appear only when their values are present. The badge text and colour come from one mapping
 * of the claim's state string, and the badge background reuses that colour so the two stay
 * matched. All labels are read from string resources.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.InsuranceClaim
import com.galtatec.bridgepay.ui.formatMoney

/** Card content for one insurance claim: name, status badge, type, nights, amounts and date. */
internal class InsClaimCardBody(
    private val claim: InsuranceClaim,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(claim.name, fontWeight = FontWeight.Bold)
                // Matching is on exact strings, so any other state, including an empty or
                // differently cased one, falls back to the in-review label and its colour.
                val (txt, col) = when (claim.state) {
                    "rejected" -> stringResource(R.string.insurance_claim_rejected) to Color(0xFFC0392B)
                    "paid" -> stringResource(R.string.insurance_claim_paid) to Tz
                    "approved" -> stringResource(R.string.insurance_claim_approved) to Color(0xFF1E5BB8)
                    else -> stringResource(R.string.insurance_claim_in_review) to Color(0xFFD98A14)
                }
                // The background is the badge colour at 14% alpha, so the tint always matches the
                // badge text's hue.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(col.copy(alpha = 0.14f))
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                ) { Text(txt, color = col, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            }
            // Only the exact string "hospital" selects the hospital label, and every other type,
            // including an empty one, shows the funeral label.
            val tt = if (claim.type == "hospital") stringResource(R.string.insurance_type_hospital)
            else stringResource(R.string.insurance_type_funeral)
            Text(tt + " · " + claim.hospital, color = Color.Gray, fontSize = 12.sp)
            // Zero or negative nights hides this line.
            if (claim.nights > 0) Text(stringResource(R.string.insurance_nights_count, claim.nights), color = Color.Gray, fontSize = 12.sp)
            // The amount shows only when strictly positive, so a zero approval hides it.
            if (claim.amountApproved > 0) {
                Text(
                    stringResource(R.string.insurance_claim_paid_amount, formatMoney(claim.amountApproved, claim.currency)),
                    color = Tz,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // An empty or whitespace-only reason is skipped.
            if (claim.rejectReason.isNotBlank()) {
                Text(claim.rejectReason, color = Color(0xFFC0392B), fontSize = 12.sp)
            }
            // take(10) keeps at most the first ten characters, so a longer timestamp is cut and a
            // shorter string is shown whole.
            Text(claim.date.take(10), color = Color.Gray, fontSize = 11.sp)
        }
    }
}
