/*
 * Sends money to each recipient in turn with one PIN, keeps going past failures, then refreshes
 * the model and reports on the batch. All failures are summed up in a single snackbar. The
 * successful sends produce one combined receipt, whose code is the reference of the last
 * successful send.
 */
package com.galtatec.bridgepay.vm

import com.galtatec.bridgepay.R
import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.TxnInfo

/** Sends to several recipients, one at a time. */
internal class SendManyTask(
    private val entries: List<Pair<String, Double>>, // recipient + amount
    private val model: AppViewModel,
    private val pin: String,
    private val onDone: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // For example, sends of 100.0 and 50.0 with fees of 1.0 and 0.5 give ok 2, totalSent
        // 150.0, totalFees 1.5 and a receipt total of 151.5.
        var ok = 0; var fail = 0; var totalSent = 0.0; var totalFees = 0.0
        var lastCode = ""; var lastErr = ""
        for ((who, amt) in entries) {
            when (val r = BridgePayApi.send(model.token, pin, who, amt, "")) {
                is ApiResult.Ok -> {
                    ok++; totalSent += amt; totalFees += r.data.fee
                    lastCode = r.data.code  // the batch's last reference
                }
                is ApiResult.Err -> { fail++; lastErr = r.message }
            }
        }
        model.refresh()
        // Only the last error's message is added, after the counts of successes and failures.
        if (fail > 0) model.snackbar = model.rs(R.string.vm_sent_failed_count, ok, fail) + (if (lastErr.isNotBlank()) " — $lastErr" else "")
        // One combined confirmation slip for the batch.
        if (ok > 0) {
            model.lastReceipt = TxnInfo(
                code = lastCode, type = "sendmany",
                amount = totalSent, fee = totalFees, total = totalSent + totalFees,
                state = "completed",
                counterparty = if (ok > 1) model.rs(R.string.vm_recipients_count, ok)
                              else model.rs(R.string.vm_recipient_count, ok),
                counterpartyRef = "", date = "", direction = "out", narrative = "",
            )
            // This is bumped only when a receipt was built.
            model.receiptSignal++
        }
        onDone()
    }
}
