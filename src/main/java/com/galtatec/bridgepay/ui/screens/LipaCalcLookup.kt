package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.LipaCost
import com.galtatec.bridgepay.vm.AppViewModel
import kotlinx.coroutines.CoroutineScope

// Looks up the Lipa cost for the entered code and amount, then clears the checking flag.
internal class LipaCalcLookup(
    private val vm: AppViewModel,
    private val amt: Double,
    private val code: MutableState<String>,
    private val result: MutableState<LipaCost?>,
    private val checking: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The code is read when the coroutine runs, not when it was launched, while amt is fixed
        // at construction; a null result stays in place.
        result.value = vm.costLipa(code.value, amt)
        // Cleared only after the lookup returns; if costLipa throws, checking stays true.
        checking.value = false
    }
}
