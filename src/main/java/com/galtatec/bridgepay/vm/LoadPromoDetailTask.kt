/*
 * Fetches a promotion's detail by id and stores it on the model, or shows the API error message in
 * the snackbar.
 */
package com.galtatec.bridgepay.vm

import com.galtatec.bridgepay.data.ApiResult
import com.galtatec.bridgepay.data.BridgePayApi
import kotlinx.coroutines.CoroutineScope

internal class LoadPromoDetailTask(
    private val id: Int,
    private val model: AppViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // On error, promoDetail keeps its previous value.
        when (val r = BridgePayApi.promoDetail(id)) {
            is ApiResult.Ok -> model.promoDetail = r.data
            is ApiResult.Err -> model.snackbar = r.message
        }
    }
}
