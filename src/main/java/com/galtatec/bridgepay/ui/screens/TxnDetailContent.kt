/*
 * Lays out a transaction's fields as a padded column of label and value rows spaced 10 dp apart,
 * with amount and fee above a divider, the bold total below it, then date, reference and status.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.TxnInfo
import com.galtatec.bridgepay.ui.formatMoney

@Composable
internal fun TxnDetailContent(info: TxnInfo, incoming: Boolean, label: String, cur: String) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only the first character is uppercased, so "transfer" becomes "Transfer" and the rest
        // stays unchanged.
        Detail(stringResource(R.string.txn_field_type), info.type.replaceFirstChar { it.uppercase() })
        // The incoming flag only picks the From or To caption; the counterparty value is the label
        // argument in both cases.
        val counterparty = if (incoming) stringResource(R.string.txn_field_from) else stringResource(R.string.txn_field_to)
        Detail(counterparty, label)
        // The note row is left out when the narrative is empty or only whitespace.
        if (info.narrative.isNotBlank()) Detail(stringResource(R.string.txn_field_note), info.narrative)
        Detail(stringResource(R.string.txn_field_amount), formatMoney(info.amount, cur))
        Detail(stringResource(R.string.txn_field_fee), formatMoney(info.fee, cur))
        HorizontalDivider()
        // The total is read from info rather than summed here, and it uses the same currency as
        // amount and fee.
        Detail(stringResource(R.string.txn_field_total), formatMoney(info.total, cur), bold = true)
        Detail(stringResource(R.string.txn_field_date), info.date)
        Detail(stringResource(R.string.txn_field_reference), info.code)
        Detail(stringResource(R.string.txn_field_status), stateText(info.state))
    }
}
