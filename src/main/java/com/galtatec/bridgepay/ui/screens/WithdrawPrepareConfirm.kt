/*
 * Prepares the withdrawal confirmation: it flags preparing, gets a fee quote from the view model,
 * then fills confirm and submit for the agent or ATM path picked by tab.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.vm.AppViewModel
import kotlin.collections.emptyList
import kotlinx.coroutines.CoroutineScope

/** Fetches the withdrawal fee, then sets up the confirmation data and its PIN submit action. */
internal class WithdrawPrepareConfirm(
    val vm: AppViewModel,
    val amt: Double,
    val cur: String,
    val preparing: MutableState<Boolean>,
    val tab: MutableState<Int>,
    val agent: MutableState<String>,
    val store: MutableState<String>,
    val confirm: MutableState<ConfirmData?>,
    val submit: MutableState<((String) -> Unit)?>,
    val atm: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        preparing.value = true
        val fee = vm.quote("withdraw", amt)
        // Tab 0 means agent; any other value, such as 1, takes the ATM branch.
        if (tab.value == 0) {
            // A blank store name yields the subtitle Cash withdrawal at agent.
            confirm.value = ConfirmData(
                "Agent ${agent.value}",
                if (store.value.isNotBlank()) "Store ${store.value}" else "Cash withdrawal at agent",
                emptyList(), amt, fee, cur, "Withdraw",
            )
            // agent.value is read when the PIN is submitted, not now, so a later edit to the agent
            // is the one used.
            submit.value = { pin -> vm.withdraw(pin, agent.value, amt) {} }
        } else {
            confirm.value = ConfirmData(
                "ATM ${atm.value}",
                "Cash withdrawal at ATM", emptyList(), amt, fee, cur, "Withdraw",
            )
            submit.value = { pin -> vm.withdraw(pin, atm.value, amt) {} }
        }
        preparing.value = false
    }
}
