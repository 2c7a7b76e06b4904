/*
 * Renders monthly investment performance as a three-column Compose table: a gray header for month,
 * interest and invested amount, then either an empty-state message or one row per entry of the
 * dashboard's performance list. Money cells use the currency code passed to the constructor.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.InvestDashboard
import com.galtatec.bridgepay.data.InvestPerfRow
import com.galtatec.bridgepay.ui.formatMoney

/** Monthly invest performance table. */
internal class BridgeInvestPerformanceTable(
    private val dash: InvestDashboard,
    private val cur: String
) {

    @Composable
    operator fun invoke(p1: ColumnScope) {
        // The 14dp padding applies on every side, so the header and data rows share the same
        // inset.
        Column(Modifier.padding(14.dp)) {
            // Each cell has weight 1f, so the three columns split the row width equally; a 300dp
            // row gives 100dp per column, keeping header and data cells aligned.
            Row(Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.invest_col_month), Modifier.weight(1f), color = Color.Gray, fontSize = 12.sp)
                Text(stringResource(R.string.invest_col_interest), Modifier.weight(1f), color = Color.Gray, fontSize = 12.sp, textAlign = TextAlign.End)
                Text(stringResource(R.string.invest_col_invested), Modifier.weight(1f), color = Color.Gray, fontSize = 12.sp, textAlign = TextAlign.End)
            }
            // An empty list shows only this message under the header, with no dividers.
            if (dash.performance.isEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.invest_no_activity), color = Color.Gray, fontSize = 13.sp)
            } else {
                // Rows keep the list's order, and a divider is drawn before every row, so the
                // first one also separates the data from the header.
                dash.performance.forEach { p: InvestPerfRow ->
                    HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color.LightGray.copy(alpha = 0.3f))
                    Row(Modifier.fillMaxWidth()) {
                        Text(p.month, Modifier.weight(1f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        // Interest and total are both formatted with the same currency and
                        // right-aligned under their headers.
                        Text(formatMoney(p.interest, cur), Modifier.weight(1f), color = Teal, fontSize = 13.sp, textAlign = TextAlign.End)
                        Text(formatMoney(p.total, cur), Modifier.weight(1f), fontSize = 13.sp, textAlign = TextAlign.End)
                    }
                }
            }
        }
    }
}
