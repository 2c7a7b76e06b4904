/*
 * Adds a security to the trade watchlist or removes it, based on the watched flag of the snapshot
 * passed in.
 */
package com.galtatec.bridgepay.vm

import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.Security

internal class ToggleWatchTask(
    private val sec: Security,
    private val model: AppViewModel,
) {
    suspend operator fun invoke() {
        val action = if (sec.watched) "remove" else "add"
        when (val r = BridgePayApi.tradeWatchlist(model.token, action, sec.id)) {
            is ApiResult.Ok -> {
                // The server's list replaces the model's, and the local entry becomes the opposite
                // of the snapshot's watched flag.
                model.tradeWatchlist = r.data
                // reflect locally too
                model.securities = model.securities.map { if (it.id == sec.id) it.copy(watched = !sec.watched) else it }
            }
            is ApiResult.Err -> model.snackbar = r.message
        }
    }
}
