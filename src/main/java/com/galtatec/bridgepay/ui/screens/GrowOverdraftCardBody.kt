/*
 * Renders the inner column of the overdraft card from an optional status snapshot and a currency
 * code. Both the body text and the button label depend on whether that status is present and
 * enrolled. The button puts a title and callback into the shared dialog state, and that callback
 * forwards the entered PIN and amount to the view model.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.OverdraftStatus
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.ui.theme.BpTeal
import com.galtatec.bridgepay.vm.AppViewModel

/**
 * Content of the BridgeBoost overdraft card on the Grow screen. An enrolled account shows
 * its limit, outstanding and available amounts; otherwise an opt-in hint is shown. The
 * button opens the PIN dialog that opts in with the chosen limit.
 */
internal class GrowOverdraftCardBody(
    private val status: OverdraftStatus?,
    private val cur: String,
    private val model: AppViewModel,
    private val dialog: MutableState<Pair<String, (Double, String) -> Unit>?>,
) {
    /**
     * Reads only the constructor values, so the card shows whatever status the caller supplied
     * when it built this instance.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.grow_bridgeboost_overdraft),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // A null status is handled the same as one that is not enrolled, so both fall through
            // to the opt-in hint.
            if (status != null && status.enrolled) {
                // Limit and outstanding are both formatted with the same currency code, e.g. a
                // limit of 500.0 and an outstanding of 120.0 each pass through formatMoney with
                // cur before filling the string's two placeholders.
                Text(
                    stringResource(
                        R.string.grow_limit_used,
                        formatMoney(status.limit, cur),
                        formatMoney(status.outstanding, cur),
                    ),
                    color = Color.White,
                    fontSize = 13.sp,
                )
                Text(
                    stringResource(R.string.grow_available, formatMoney(status.available, cur)),
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 12.sp,
                )
            } else {
                Text(
                    stringResource(R.string.grow_overdraft_optin_hint),
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
            // Opens the PIN dialog; on confirm the account is opted in with the entered limit.
            Button(
                onClick = remember(model) {
                    {
                        // The dialog is requested by storing a title-and-callback pair in the
                        // shared state. remember(model) keeps this lambda stable across
                        // recompositions until the model instance changes.
                        dialog.value = "Set BridgeBoost limit" to { amount: Double, pin: String ->
                            model.overdraftOptin(pin, amount) {}
                            // The dialog state is cleared as soon as the opt-in call is issued,
                            // not inside its completion lambda, which is empty.
                            dialog.value = null
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                ),
            ) {
                // Only the label depends on enrollment. Both labels share one onClick, so
                // adjusting a limit also goes through overdraftOptin.
                Text(
                    stringResource(if (status != null && status.enrolled) R.string.grow_adjust_limit else R.string.grow_opt_in),
                    color = BpTeal,
                )
            }
        }
    }
}
