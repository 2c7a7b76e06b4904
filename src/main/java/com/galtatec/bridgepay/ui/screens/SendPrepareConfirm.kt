/*
 * Prepares a send confirmation by resolving a recipient name, adding any withdrawal charge and
 * quoting the fee. It then reports insufficient balance or publishes ConfirmData. Results leave
 * only through the shared MutableStates, and preparing stays true only during lookup and quote.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.ui.formatMoney
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.CoroutineScope

internal class SendPrepareConfirm(
  private val bizPocket: Boolean,
  private val amt: Double,
  private val vm: AppViewModel,
  private val available: Double,
  private val cur: String,
  private val msisdn: String,
  private val preparing: MutableState<Boolean>,
  private val resolvedName: MutableState<String>,
  private val addWithdraw: MutableState<Boolean>,
  private val withdrawFee: MutableState<Double>,
  private val sendAmount: MutableState<Double>,
  private val confirm: MutableState<ConfirmData?>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    preparing.value = true
    var name = resolvedName.value
    if (name.isBlank()) {
      name = vm.lookupName("msisdn", msisdn)
    }
    // Fall back to a generic label when no name could be resolved
    if (name.isBlank()) {
      name = if (bizPocket) "Biz Pocket $msisdn" else "${vm.brandName} user"
    }
    // The charge applies only to non-Biz Pocket sends with the toggle on; amt 1000 with a charge
    // of 30 makes sendAmt 1030.
    val wdFee = if (!bizPocket && addWithdraw.value) withdrawFee.value else 0.0
    val sendAmt = amt + wdFee
    sendAmount.value = sendAmt
    val fee = vm.quote("send", sendAmt)
    preparing.value = false
    // With sendAmt 1030 and fee 20, 1050 is needed; if 1000 is available the snackbar shows and
    // confirm is left as it was.
    if (sendAmt + fee > available) {
      vm.setSnackbar("Insufficient balance. This needs ${formatMoney(sendAmt + fee, cur)} but only ${formatMoney(available, cur)} is available.")
    } else {
      val rows = if (wdFee > 0.0) listOf("Withdrawal charge" to formatMoney(wdFee, cur)) else emptyList()
      val data = ConfirmData(name, msisdn, rows, sendAmt, fee, cur, if (bizPocket) "Send to Biz Pocket" else "Send money")
      confirm.value = data
    }
  }
}
