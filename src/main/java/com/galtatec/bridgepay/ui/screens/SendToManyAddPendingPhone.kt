package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Once the phone field is no longer active, adds a pending non-blank phone
 * number as a recipient.
 */
internal class SendToManyAddPendingPhone(
    private val active: Boolean,
    private val addByPhone: () -> Unit,
    private val phoneState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Blank input is skipped, so leaving an empty or whitespace-only field adds no recipient.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs on every change of active. Gaining focus does nothing. Losing it with text in the
        // field adds that text.
        if (!active && phoneState.value.isNotBlank()) addByPhone()
    }
}
