/*
 * Builds the airtime top-up button, which is enabled only while valid is true. On tab 0 a tap
 * starts a coroutine that asks the view model for a fee, fills the confirmation state and then
 * stores a submit action that takes a PIN. Any other tab posts a snackbar instead. The amount,
 * number and currency are fixed when the object is built.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.ui.PrimaryButton
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AirtimeTopUpButton(
    private val valid: Boolean,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val amt: Double,
    private val msisdn: String,
    private val cur: String,
    private val selectedTab: MutableState<Int>,
    private val forSelfState: MutableState<Boolean>,
    private val confirmState: MutableState<ConfirmData?>,
    private val submitState: MutableState<((String) -> Unit)?>,
) {
  @Composable
  operator fun invoke() {
    PrimaryButton(
      text = stringResource(R.string.money_top_up),
      modifier = Modifier.fillMaxWidth().padding(20.dp).height(54.dp),
      enabled = valid,
      onClick = {
        if (selectedTab.value == 0) {
          // Fetch the fee first, then open the confirmation with the PIN submit action.
          scope.launch {
            // quote suspends inside the launched coroutine. If it throws, neither confirmState nor
            // submitState is set.
            val fee = vm.quote("airtime", amt)
            // The title is read from forSelfState at tap time: true gives "My airtime", false
            // gives "Airtime".
            confirmState.value = ConfirmData(
              if (forSelfState.value) "My airtime" else "Airtime",
              msisdn,
              emptyList(),
              amt,
              fee,
              cur,
              "Buy airtime",
            )
            // This is set after confirmState. The PIN action captures the same msisdn and amt
            // shown for confirmation, and its completion callback does nothing.
            submitState.value = { pin -> vm.airtime(pin, msisdn, amt) {} }
          }
        } else {
          // Tabs other than 0, such as 1, only show this message and send no request.
          vm.setSnackbar("Scratch-card top-up will be enabled once the airtime aggregator is connected.")
        }
      },
    )
  }
}
