/*
 * Checks a statement code and its in and out totals against a national ID through the API, then
 * passes the result, or null on error, to the caller.
 */
package com.galtatec.bridgepay.vm

import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import com.galtatec.bridgepay.data.StatementVerify
import kotlinx.coroutines.CoroutineScope

/** Statement verification — checks a statement code. */
internal class VerifyStatementTask(
    private val code: String,
    private val totalIn: String,
    private val totalOut: String,
    private val nationalId: String,
    private val model: AppViewModel,
    private val onResult: (StatementVerify?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The code is normalised, so " ab12 " is sent as "AB12", while the totals and the ID are
        // sent unchanged.
        val res = when (val r = BridgePayApi.verifyStatement(
            code.trim().uppercase(), totalIn, totalOut, nationalId,
        )) {
            is ApiResult.Ok -> r.data
            is ApiResult.Err -> { model.snackbar = r.message; null }
        }
        model.verifyBusy = false
        onResult(res)
    }
}
